/*
 * Builds a Netty socket endpoint from configuration keyed by a channel spec. The constructor
 * checks that the spec exists in the server or client section, then has the subclass create a
 * bootstrap. It installs the configured pipeline factory and any option map, reads the host and
 * port, and asks the subclass to create the channel. The isServer flag picks both the config
 * section and which address key is read. If construction fails after a bootstrap exists, its
 * external resources are released before the exception propagates.
 */
package raltevan.service.socket;

import devon.core.config.LConfiguration;
import devon.core.exception.DevonException;
import devon.core.exception.LExceptionPitcher;
import devon.core.util.LClassUtils;
import devon.core.util.converter.LStringConverter;
import devon.core.util.xml.LXPathUtils;

import raltevan.service.socket.log.LNettyLoggerFactory;
import raltevan.service.socket.option.LAbstractOptionMap;

import javax.xml.transform.TransformerException;

import org.jboss.netty.bootstrap.Bootstrap;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelPipelineFactory;
import org.jboss.netty.logging.InternalLoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * [설명] : netty 기반의 tcp 소켓 서버/클라이언트 공통 추상 클래스
 */
public abstract class LAbstractSocket {
	
	/**
	 * 소켓 기본 설정 path
	 */
	private static final String DEFAULT_PATH = "/devon/framework/socket/";
	
	private static final String SERVER_PATH = DEFAULT_PATH+"server";
	
	private static final String CLIENT_PATH = DEFAULT_PATH+"client";
	
	/**
	 * The "<" prefixes and ">/..." suffixes wrap the spec name into per-spec keys, e.g. client
	 * spec "main" gives "/devon/framework/socket/client<main>/pipeline".
	 */
	private static final String CLIENT_LT_PATH = CLIENT_PATH+"<";
	
	private static final String SERVER_LT_PATH = SERVER_PATH+"<";
	
	private static final String ADDRESS_PATH = ">/address";
	
	private static final String OPTION_PATH = ">/option";
	
	private static final String PIPELINE_PATH = ">/pipeline";
	
	private static final String BOOTSTRAP_PATH = ">/bootstrap";
	
	private static final String SERVER_ADDRESS_PATH = ">/server-address";
	
	private static final String DEFAULT_BOOTSTRAP_PATH = "/devon/framework/socket/";
	/**
	 * bootstrap
	 */
	protected Bootstrap bootstrap = null;
	
	/**
	 * channel
	 */
	protected Channel channel = null;
	
	/**
	 * channelSpec
	 */
	protected String channelSpec = null;
	
	/**
	 * host
	 */
	protected String host = null;
	
	/**
	 * 서버 구분변수
	 */
	private boolean isServer;
	
	/**
	 * port
	 */
	protected int port = 0;

	
	/**
	 * isServer is assigned first because init and setChannel read it through getConfPath and
	 * getConfLtPath; Netty's default logger factory is replaced globally on every construction.
	 */
	protected LAbstractSocket(String channelSpec , boolean isServer) throws DevonException{
		this.isServer = isServer;
		InternalLoggerFactory.setDefaultFactory(new LNettyLoggerFactory());
		// created stays false when init or setChannel throws, so the finally block releases the
		// bootstrap; nothing is released if the failure came before createBootstrap assigned it.
		boolean created = false;
		try {
			init(channelSpec);
			setChannel();
			created = true;
		} finally {
			if(!created && bootstrap != null){
				bootstrap.releaseExternalResources();
			}
		}
	}
	
	/**
	 * Order matters: checkSpec needs channelSpec set, and setPipelineFactory and setOptionMap both
	 * use bootstrap, so createBootstrap must run between them.
	 */
	protected void init(String channelSpec) throws DevonException{
		this.channelSpec = channelSpec;
		checkSpec();
		createBootstrap();
		setPipelineFactory();
		setOptionMap();
	}
	/**
	 * [설명] : bootstrap 생성
	 * @throws DevonException
	 */
	protected abstract void createBootstrap() throws DevonException;
	
	protected Object getBootstrapFactory(String defaultBootstrapFactory) throws DevonException{
		// A spec-specific factory class wins; when it is empty the entry named by
		// defaultBootstrapFactory under the shared socket path is used, e.g.
		// "default-client-bootstrap" for LSocketClient.
		String factoryClass = LConfiguration.getInstance().getString(getConfLtPath()+channelSpec+BOOTSTRAP_PATH, "");
		if(factoryClass.equals("")){
			factoryClass = LConfiguration.getInstance().getString(DEFAULT_BOOTSTRAP_PATH+defaultBootstrapFactory, "");
		}
		return LClassUtils.getInstance(factoryClass, Object.class);
	}
	
	/**
	 * [설명] : pipeline Factory 설정
	 * @throws DevonException
	 */
	protected void setPipelineFactory() throws DevonException{
		String pipeline = LConfiguration.getInstance().getString(getConfLtPath()+channelSpec+PIPELINE_PATH , "");
		// A missing pipeline entry fails with FRM_NTW_027; the pipeline class is built through a
		// constructor taking one String, the channel spec.
		if(pipeline.equals("")){
			LExceptionPitcher.throwDevonExceptionSystemError("FRM_NTW_027",  new String[] {channelSpec}, LSocketClient.class  , "connect(String channelSpec, Map optionMap)");
		}
		bootstrap.setPipelineFactory((ChannelPipelineFactory)LClassUtils.getInstance(pipeline, new Class[]{String.class}, new Object[]{channelSpec}));
	}
	
	/**
	 * [설명] : option 설정
	 * @throws DevonException
	 */
	protected void setOptionMap() throws DevonException{
		String xmlOptionMap = LConfiguration.getInstance().getString(getConfLtPath()+channelSpec+OPTION_PATH, "");
		// Options are optional: with no entry the bootstrap keeps its defaults, otherwise the
		// class must be an LAbstractOptionMap whose map is applied.
		if(!"".equals(xmlOptionMap)){
			bootstrap.setOptions(((LAbstractOptionMap)LClassUtils.getInstance(xmlOptionMap, Object.class)).getOptionMap());
		}
		
	}
	
	/**
	 * [설명] : address setting
	 * @throws DevonException
	 */
	protected void getAddress() throws DevonException{
		String path = "";
	    // A server reads its own listen address, a client reads the address of the server it
	    // connects to.
	    if(isServer){
	    	path = getConfLtPath()+channelSpec+ADDRESS_PATH;
		} else {
			path = getConfLtPath()+channelSpec+SERVER_ADDRESS_PATH;
		}
		String address = LConfiguration.getInstance().getString(path, "");
		if("".equals(address)){
			LExceptionPitcher.throwDevonExceptionSystemError("FRM_NTW_027",  new String[] {channelSpec}, LSocketClient.class  , "getAddress()");
		}
		String[] addressArray = LStringConverter.divide(address, ":");
		if(addressArray.length == 2){
			if(!"".equals(addressArray[1])){
				host = addressArray[0];
				port = Integer.parseInt(addressArray[1]);
			} else {
				if(isServer){
					host = "127.0.0.1";
					port = Integer.parseInt(addressArray[0]);
				} else {
					LExceptionPitcher.throwDevonExceptionSystemError("FRM_NTW_038",  new String[] {channelSpec}, LSocketClient.class  , "getAddress()");
				}
			}
		} else {
			LExceptionPitcher.throwDevonExceptionSystemError("FRM_NTW_038",  new String[] {channelSpec}, LSocketClient.class  , "getAddress()");
		}
	}
	
	
	/**
	 * [설명] : 주소 정보를 읽어 채널을 생성
	 * @throws DevonException
	 */	
	protected void  setChannel() throws DevonException {
		// host and port must be resolved before createChannel, which connects or binds with them.
		getAddress();
		channel = createChannel();
	}
	
	/**
	 * [설명] : channel 생성
	 * @return Channel
	 * @throws DevonException
	 */
	protected abstract Channel createChannel() throws DevonException; 
	
	/**
	 * [설명] : 소켓 자원해제 
	 * @throws DevonException
	 */
	public abstract void close() throws DevonException;
	
	/**
	 * [설명] : 소캣 설정 스펙 확인
	 * @throws DevonException
	 */
	protected void checkSpec() throws DevonException {
		// Scans every configured server or client node, comparing its name attribute with
		// channelSpec and stopping at the first match. An XPath failure maps to FRM_NTW_033, and
		// no match maps to FRM_NTW_032.
		boolean result = false;
		Document dom = LConfiguration.getInstance().getUserDoc();
		NodeList stacks = null;
		try {
			stacks = LXPathUtils.evalToNodeList(dom, getConfPath());
			for (int i = 0; !result && i < stacks.getLength(); i++) {
				Node stack = stacks.item(i);
				String spec = stack.getAttributes().getNamedItem("name").getNodeValue();
				if (channelSpec.equals(spec)) {
					result = true;
				}
			}
		} catch (TransformerException e) {
			LExceptionPitcher.throwDevonException("FRM_NTW_033", this.getClass() , "checkSpec()");
		}
		if (!result) {
			LExceptionPitcher.throwDevonException("FRM_NTW_032", new String[] {channelSpec}, this.getClass() , "checkSpec()" );
		}
	}
	
	/**
	 * [설명] : socket spec 조회
	 * @return String
	 */	
	public String getChannelSpec(){
		return channelSpec;
	}
	
	protected Bootstrap getBootstrap() {
		return bootstrap;
	}
	
	protected Channel getChannel() {
		return channel;
	}
	
	private String getConfPath(){
		if(isServer){
			return SERVER_PATH;
		} else {
			return CLIENT_PATH;
		}
	}
	
	private String getConfLtPath(){
		if(isServer){
			return SERVER_LT_PATH;
		} else {
			return CLIENT_LT_PATH;
		}
	}
	
}
