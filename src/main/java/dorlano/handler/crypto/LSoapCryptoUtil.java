package dorlano.handler.crypto;

import devon.core.config.LConfiguration;
import devon.core.exception.DevonException;
import devon.core.exception.LExceptionPitcher;
import devon.core.util.LNullUtils;
import devon.core.util.crypto.LAbstractAlgorithm;
import devon.core.util.crypto.LEncryptManager;
import devon.core.util.crypto.LKeyFileManager;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * SOAP Body 의 내용을 암호화/복호화한다.<br>
 * 암호화하면 Body 의 자식들이 XML 문자열로 암호화되어 EncryptedData 요소 하나(Base64 암호문)로 바뀐다.<br>
 * 알고리즘과 키는 서비스의 crypto-handler 설정이 가리키는 /devon/core/crypto&lt;ref&gt; 의 것이다.
 * 
 * <pre>
 * &lt;webservice&gt;
 *   &lt;services&gt;&lt;service name="EchoService"&gt;&lt;crypto-handler&gt;default&lt;/crypto-handler&gt;&lt;/service&gt;&lt;/services&gt;
 *   &lt;handlers&gt;&lt;crypto-handler name="default"&gt;
 *     &lt;mode&gt;BOTH&lt;/mode&gt;
 *     &lt;crypto-ref&gt;ws&lt;/crypto-ref&gt;
 *   &lt;/crypto-handler&gt;&lt;/handlers&gt;
 * &lt;/webservice&gt;
 * </pre>
 */
public class LSoapCryptoUtil {

	/** namespace of the element that carries the encrypted body */
	private static final String ENCRYPTED_NS = "urn:dorlano:webservice:crypto";

	/** local name of the element that carries the encrypted body */
	private static final String ENCRYPTED_DATA = "EncryptedData";

	private static final String SERVICE_PATH = "/devon/webservice/services/service<";

	private static final String HANDLER_PATH = "/devon/webservice/handlers/crypto-handler<";

	/**
	 * @param serviceName 서비스 이름 (WSDL service local name)
	 * @return 서비스의 암호 알고리즘
	 * @throws DevonException crypto-ref 가 없거나 (WSV_HDL_026) 알고리즘을 만들지 못한 경우
	 */
	public static LAbstractAlgorithm getCipherAlgorithm(String serviceName) throws DevonException {
		return LEncryptManager.getAlgorithm(getCryptoRef(serviceName));
	}

	/**
	 * @param serviceName 서비스 이름 (WSDL service local name)
	 * @return 서비스의 암호 키
	 * @throws DevonException crypto-ref 가 없거나 (WSV_HDL_026) 키를 읽지 못한 경우
	 */
	public static byte[] getKey(String serviceName) throws DevonException {
		return LKeyFileManager.getKey(getCryptoRef(serviceName));
	}

	/**
	 * Body 의 내용을 암호화한다.
	 * 
	 * @param envelope SOAP Envelope
	 * @param algorithm 알고리즘
	 * @param key 키
	 * @throws DevonException 암호화하지 못한 경우 (WSV_HDL_027)
	 */
	public static void encryptRequest(SOAPEnvelope envelope, LAbstractAlgorithm algorithm, byte[] key)
			throws DevonException {
		try {
			SOAPBody body = envelope.getBody();
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			StringWriter plain = new StringWriter();
			List<Node> children = new ArrayList<Node>();
			NodeList nodes = body.getChildNodes();
			for (int i = 0; i < nodes.getLength(); i++) {
				children.add(nodes.item(i));
			}
			for (Node child : children) {
				transformer.transform(new DOMSource(child), new StreamResult(plain));
				body.removeChild(child);
			}
			SOAPElement encrypted = body.addChildElement(ENCRYPTED_DATA, "dc", ENCRYPTED_NS);
			encrypted.addTextNode(algorithm.encrypt(plain.toString(), key));
		} catch (DevonException e) {
			throw e;
		} catch (Exception e) {
			LExceptionPitcher.throwDevonException("WSV_HDL_027", LSoapCryptoUtil.class,
					"encryptRequest(SOAPEnvelope, LAbstractAlgorithm, byte[])", e);
		}
	}

	/**
	 * encryptRequest 로 암호화한 Body 를 복호화한다.
	 * 
	 * @param envelope SOAP Envelope
	 * @param algorithm 알고리즘
	 * @param key 키
	 * @throws DevonException Body 가 암호화되어 있지 않거나 복호화하지 못한 경우 (WSV_HDL_028)
	 */
	public static void decryptRequest(SOAPEnvelope envelope, LAbstractAlgorithm algorithm, byte[] key)
			throws DevonException {
		try {
			SOAPBody body = envelope.getBody();
			Node encrypted = null;
			NodeList nodes = body.getChildNodes();
			for (int i = 0; i < nodes.getLength(); i++) {
				Node node = nodes.item(i);
				if (ENCRYPTED_NS.equals(node.getNamespaceURI()) && ENCRYPTED_DATA.equals(node.getLocalName())) {
					encrypted = node;
				}
			}
			if (encrypted == null) {
				LExceptionPitcher.throwDevonException("WSV_HDL_028", LSoapCryptoUtil.class,
						"decryptRequest(SOAPEnvelope, LAbstractAlgorithm, byte[])");
			}
			String plain = algorithm.decrypt(encrypted.getTextContent(), key);
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			Document doc = factory.newDocumentBuilder().parse(
					new InputSource(new StringReader("<plain>" + plain + "</plain>")));
			body.removeChild(encrypted);
			NodeList plainNodes = doc.getDocumentElement().getChildNodes();
			for (int i = 0; i < plainNodes.getLength(); i++) {
				body.appendChild(body.getOwnerDocument().importNode(plainNodes.item(i), true));
			}
		} catch (DevonException e) {
			throw e;
		} catch (Exception e) {
			LExceptionPitcher.throwDevonException("WSV_HDL_028", LSoapCryptoUtil.class,
					"decryptRequest(SOAPEnvelope, LAbstractAlgorithm, byte[])", e);
		}
	}

	/**
	 * @return crypto-handler&lt;spec&gt;/crypto-ref (spec = 서비스의 crypto-handler 값, 기본값 default)
	 */
	private static String getCryptoRef(String serviceName) throws DevonException {
		LConfiguration conf = LConfiguration.getInstance();
		String spec = conf.getString(SERVICE_PATH + serviceName + ">/crypto-handler", "default");
		String ref = conf.getString(HANDLER_PATH + spec + ">/crypto-ref", "").trim();
		if (LNullUtils.isNone(ref)) {
			LExceptionPitcher.throwDevonException("WSV_HDL_026", new String[] { spec }, LSoapCryptoUtil.class,
					"getCryptoRef(String serviceName)");
		}
		return ref;
	}
}
