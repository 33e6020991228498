package dorlano.autoconsumer;

import devon.core.config.LConfiguration;
import devon.core.exception.DevonException;
import devon.core.exception.LExceptionPitcher;
import devon.core.util.LClassUtils;
import devon.core.util.LNullUtils;
import devon.core.util.xml.LXPathUtils;

import dorlano.handler.attachment.LWebServiceFileInfo;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;
import javax.xml.transform.TransformerException;
import javax.xml.ws.BindingProvider;
import javax.xml.ws.handler.Handler;
import javax.xml.ws.soap.SOAPBinding;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * @title : 서비스 요청시 자동으로 서비스를 불러오는 동작이 정의되어 있는 클래스.
 */
public class LAutoConsumer {
	// Handler 요소 이름 상수
	private static final String LOG_HANDLER = "log-handler";
	/**
	 * These element names are matched against the children of a service element; each also selects
	 * its class key under HANDLER_CLASS_PATH, e.g. "handler-class<log-handler>".
	 */
	private static final String CRYPTO_HANDLER = "crypto-handler";
	private static final String COMPRESSION_HANDLER = "compression-handler";
	private static final String ATTACHMENT_HANDLER = "attachment-handler";

	// web-service-set 경로 상수
	private static final String WEB_SERVICE_PATH = "/devon/webservice/services/service";

	// Handler-class-set 경로 상수
	private static final String HANDLER_CLASS_PATH = "/devon/webservice/handler-classes/handler-class<";

	// mtom-enabled 기본값
	private static final boolean MTOM_ENABLED_DEFAULT = true;

	// mtom-enabled(global)
	private static final String MTOM_ENABLED_GLOBAL_PATH = "/devon/webservice/services/mtom-enabled";

	/**
	 * 서비스 요청에 대한 동작이 정의되어 있는 메소드
	 * 
	 * @param serviceName
	 * @param params
	 * @return
	 * @throws DevonException
	 */
	public Object execute(String serviceName, Object... params) throws DevonException {
		// No attachment info and no WSDL location, so the service class is built with its
		// no-argument constructor.
		return execute(serviceName, null, null, params);
	}

	/**
	 * 서비스 요청에 대한 첨부파일 동작이 정의되어 있는 메소드
	 * 
	 * @param serviceName
	 * @param lFileInfo
	 * @param params
	 * @return
	 * @throws DevonException
	 */
	public Object execute(String serviceName, LWebServiceFileInfo lFileInfo, Object... params)
			throws DevonException {
		// A null WSDL location also selects the no-argument constructor.
		return execute(serviceName, lFileInfo, null, params);
	}

	/**
	 * 실질적으로 서비스 요청에 대한 동작이 수행되는 메소드
	 * 
	 * @param serviceName
	 * @param lFileInfo
	 * @param params
	 * @return
	 * @throws DevonException
	 */
	public Object execute(String serviceName, LWebServiceFileInfo lFileInfo, String wsdlLocation, Object... params)
			throws DevonException {
		// Param Value Define
		String sNamespaceUri = null;
		String sOperationName = null;
		String sServicePath = null;
		// Stays null; setHandlerChain builds its own path for each handler.
		String sHandlerPath = null;
		Object service = null;
		QName serviceInfo = null;

		NodeList serviceStacks = null;

		// LConfiguration invoke
		LConfiguration config = LConfiguration.getInstance();

		// namespace-uri값을 읽을 경로(path)를 생성
		sNamespaceUri = WEB_SERVICE_PATH + "<" + serviceName + ">/namespace-uri";

		// 오퍼레이션 이름의 값을 읽을 경로(path)를 생성
		sOperationName = WEB_SERVICE_PATH + "<" + serviceName + ">/operation-name";

		// 서비스 클래스를 읽을 경로(path)를 생성
		sServicePath = WEB_SERVICE_PATH + "<" + serviceName + ">/service-class";

		// 오퍼레이션 이름의 값을 읽어옴
		String operationName = config.getString(sOperationName, "");

		// namespace-uri의 값을 읽어옴
		String namespaceUri = config.getString(sNamespaceUri, "http://service.webservice/");

		// QName생성
		serviceInfo = new QName(namespaceUri, serviceName);

		// Per-service values use keys like
		// "/devon/webservice/services/service<Foo>/operation-name" for service "Foo", while the
		// handler list is read from the user document by XPath.
		Document dom = config.getUserDoc();

		// /devon/webservice/services/service요소를 평가해 결과를 NodeList로 가져옴
		try {
			// Every service element is fetched; setHandlerChain keeps only the ones whose name
			// attribute matches.
			serviceStacks = LXPathUtils.evalToNodeList(dom, WEB_SERVICE_PATH);
		} catch (TransformerException e) {
			LExceptionPitcher.throwDevonException("FRM_WSV_050", this.getClass(), "execute()", e);
		}

		// Make Handler-chain
		List<Handler> newHandlerChain = setHandlerChain(serviceInfo, lFileInfo, config, sHandlerPath,
				serviceStacks);

		// executeMtehod
		service = executeMethod(serviceInfo, operationName, wsdlLocation, config, sServicePath, params);

		// SOAPBinding 객체 생성
		SOAPBinding binding = (SOAPBinding) ((BindingProvider) service).getBinding();

		// 생성된 Handler_Chain을 적용
		binding.setHandlerChain(newHandlerChain);

		// setMTOMEnabled
		binding.setMTOMEnabled(config.getBoolean(WEB_SERVICE_PATH + "<" + serviceName + ">/mtom-enabled",
				config.getBoolean(MTOM_ENABLED_GLOBAL_PATH, MTOM_ENABLED_DEFAULT)));

		// The returned object is what the operation returned, so it must be a BindingProvider with
		// a SOAPBinding, or the casts above throw ClassCastException. Handlers and MTOM are
		// applied to it after the operation has run. MTOM uses the per-service value, then the
		// global one, then true.
		return service;
	}

	/**
	 * Handler-Chain을 생성하는 메소드
	 * 
	 * @param serviceName
	 * @param lFileInfo
	 * @param config
	 * @param handlerClassPath
	 * @param serviceStacks
	 * @return
	 * @throws DevonException
	 */
	private List<Handler> setHandlerChain(QName serviceName, LWebServiceFileInfo lFileInfo,
			LConfiguration config, String handlerClassPath, NodeList serviceStacks) throws DevonException {
		Node node;
		Node ref;
		NodeList refs;

		// Handlers are added in the document order of the child elements; any other child,
		// including whitespace text nodes, is skipped. An empty list replaces the binding's
		// handlers with none.
		List<Handler> newHandlerChain = new ArrayList<Handler>();

		// /devon/webservice/services/service의 개수만큼 반복
		for (int i = 0; i < serviceStacks.getLength(); i++) {
			// Each service element needs a name attribute, or getNamedItem returns null and this
			// throws NullPointerException. Several services with the same name each add their
			// handlers.
			node = serviceStacks.item(i);

			// /devon/webservice/services/service의 이름속성과 요청된 Service의 이름을 비교
			if (node.getAttributes().getNamedItem("name").getNodeValue().equals(serviceName.getLocalPart())) {
				refs = node.getChildNodes();
				// Service에 등록되어 있는 Handler 개수만큼 반복
				for (int j = 0; j < refs.getLength(); j++) {
					// Only attachment-handler receives lFileInfo, through a one-argument
					// constructor, and it may be null. Each configured class must implement
					// Handler or the cast fails.
					ref = refs.item(j);

					// attachment-handler일 경우
					if (ATTACHMENT_HANDLER.equals(ref.getNodeName())) {
						// path 설정
						handlerClassPath = HANDLER_CLASS_PATH + ATTACHMENT_HANDLER + ">";

						// Handler 클래스를 로드하고 인스턴스화 함
						Object handlerObj = LClassUtils.getInstance(config.getString(handlerClassPath, ""),
								new Class[] { LWebServiceFileInfo.class }, new Object[] { lFileInfo });

						// 인스턴스화된 객체를 Handler Chain에 추가
						newHandlerChain.add((Handler) handlerObj);
					} else if (LOG_HANDLER.equals(ref.getNodeName())) {
						// path 설정
						handlerClassPath = HANDLER_CLASS_PATH + LOG_HANDLER + ">";

						// Handler 클래스를 로드하고 인스턴스화 함
						Object handlerObj = LClassUtils.getInstance(config.getString(handlerClassPath, ""));

						// 인스턴스화된 객체를 Handler Chain에 추가
						newHandlerChain.add((Handler) handlerObj);
					} else if (CRYPTO_HANDLER.equals(ref.getNodeName())) {
						// path 설정
						handlerClassPath = HANDLER_CLASS_PATH + CRYPTO_HANDLER + ">";

						// Handler 클래스를 로드하고 인스턴스화 함
						Object handlerObj = LClassUtils.getInstance(config.getString(handlerClassPath, ""));

						// 인스턴스화된 객체를 Handler Chain에 추가
						newHandlerChain.add((Handler) handlerObj);
					} else if (COMPRESSION_HANDLER.equals(ref.getNodeName())) {
						// path 설정
						handlerClassPath = HANDLER_CLASS_PATH + COMPRESSION_HANDLER + ">";

						// Handler 클래스를 로드하고 인스턴스화 함
						Object handlerObj = LClassUtils.getInstance(config.getString(handlerClassPath, ""));

						// 인스턴스화된 객체를 Handler Chain에 추가
						newHandlerChain.add((Handler) handlerObj);
					}
				}
			}
		}

		return newHandlerChain;
	}

	/**
	 * 서비스 객체를 생성하고 오퍼레이션 메소드를 실행한다
	 * 
	 * @param serviceName
	 * @param operationName
	 * @param wsdlLocation
	 * @param config
	 * @param serviceClassPath
	 * @param params
	 * @return
	 * @throws DevonException
	 */
	private Object executeMethod(QName serviceName, String operationName, String wsdlLocation,
			LConfiguration config, String serviceClassPath, Object... params) throws DevonException {
		// Param Value Define
		Object result = null;
		Object serviceObj = null;

		URL wsdlURL = null;

		// wsdlLocation이 null이거나 ""일때
		if (LNullUtils.isNone(wsdlLocation)) {
			// The service class comes from the same key either way; only the constructor differs.
			serviceObj = LClassUtils.getInstance(config.getString(serviceClassPath, ""));
		} else { // wdslLocation값이 지정되어 있을때
			// The QName holds the configured namespace-uri and the service name, and it is passed
			// with the URL to a (URL, QName) constructor.
			try {
				// wsdlLocation을 URL화 함
				wsdlURL = new URL(wsdlLocation);
			} catch (MalformedURLException e) {
				LExceptionPitcher.throwDevonException("FRM_WSV_051", this.getClass(), "execute()");
			}

			// Serivce 클래스 경로와, wsdlLocation, serviceName을 이용해 인스턴스 획득
			serviceObj = LClassUtils.getInstance(config.getString(serviceClassPath, ""),
					new Class[] { URL.class, QName.class }, new Object[] { wsdlURL, serviceName });
		}

		// 파라미터 배열의 크기만큼 Class 객체배열을 생성
		// 서비스 매개변수가 없는 경우 NULL
		Class[] parameterTypes = null;

		// 파라미터가 있다면
		if (params != null && params.length > 0) {
			parameterTypes = new Class[params.length];

			// Types come from the arguments' runtime classes, so getMethod needs an exact match:
			// an Integer argument will not find a method declared with int, and a null argument
			// throws NullPointerException.
			for (int i = 0; i < params.length; i++) {
				// 각각의 파라미터를 확인해서 아래와 같이 처리
				parameterTypes[i] = params[i].getClass();
			}
		}
		Method method = null;

		// getMethod treats null parameterTypes as an empty array, so a call with no arguments
		// selects the public no-argument operation.
		try {
			// 서비스의 오퍼레이션 메소드
			method = serviceObj.getClass().getMethod(operationName, parameterTypes);
		} catch (NoSuchMethodException e) {
			LExceptionPitcher.throwDevonException("FRM_WSV_052", this.getClass(), "execute()");
		}

		// Exceptions thrown by the operation itself arrive wrapped in InvocationTargetException
		// and are reported as FRM_WSV_055.
		try {
			// 오퍼레이션 메소드 실행
			result = method.invoke(serviceObj, params);
		} catch (IllegalArgumentException e) {
			LExceptionPitcher.throwDevonException("FRM_WSV_053", this.getClass(), "execute()");
		} catch (IllegalAccessException e) {
			LExceptionPitcher.throwDevonException("FRM_WSV_054", this.getClass(), "execute()");
		} catch (InvocationTargetException e) {
			LExceptionPitcher.throwDevonException("FRM_WSV_055", this.getClass(), "execute()");
		}

		return result;
	}
}
