/*
 * Builds one HttpClient wrapper for a client spec from XML configuration. The constructor turns
 * the spec into configuration paths. createLHttpClient then checks that a client element with that
 * name exists in the user or default document, builds the connection manager and the optional
 * HttpParams, and reflectively constructs the configured wrapper class with them. Class names are
 * read for the spec first and fall back to root-level defaults, except http-params, which has no
 * default.
 */
package raltevan.service.httpclient;

import devon.core.config.LConfiguration;
import devon.core.exception.DevonException;
import devon.core.exception.LExceptionPitcher;
import devon.core.util.LClassUtils;
import devon.core.util.xml.LXPathUtils;

import raltevan.service.httpclient.client.LAbstractHttpClientWrapper;
import raltevan.service.httpclient.connectionmanager.LAbstractClientConnectionManager;
import raltevan.service.httpclient.httpparams.LAbstractHttpParams;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.xml.transform.TransformerException;

import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.params.HttpParams;
import org.apache.http.params.SyncBasicHttpParams;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * <p><b>Configuration</b></p>
 * 
 * "raltevan/service/httpclient"
 */

public class LHttpClientFactory {

	/* XPath to read the xml document. */
	private final String clientSpec;
	/**
	 * Configuration paths. The per-spec paths embed the spec in angle brackets after the client
	 * element.
	 */
	private final String httpClientRoot;
	private final String httpClientSpec;
	private final String httpClientClass;
	private final String defaultHttpClientClass;
	private final String clientConnectionManager;
	private final String defaultClientConnectionManager;
	private final String httpParams;

	
	public LHttpClientFactory(String clientSpec) {
		/* Cache clientSpec and initiate XPaths */
		this.clientSpec = clientSpec;
		httpClientRoot = "/devon/framework/http-client";
		httpClientSpec = httpClientRoot + "/client"; 
		// For spec default this gives /devon/framework/http-client/client<default>/class.
		httpClientClass = httpClientSpec + "<" + clientSpec + ">/class";
		defaultHttpClientClass = httpClientRoot + "/default-class";
		clientConnectionManager = httpClientSpec + "<" + clientSpec + ">/connection-manager";
		defaultClientConnectionManager = httpClientRoot + "/default-connection-manager";
		httpParams = httpClientSpec + "<" + clientSpec + ">/http-params";
	}
	
	/**
	 * Order matters: the spec check throws before any configured class is loaded. The wrapper
	 * class needs a constructor taking (ClientConnectionManager, HttpParams), and the params
	 * argument may be null.
	 */
	public LAbstractHttpClientWrapper createLHttpClient() throws DevonException {
		
		checkClientSpec();
		ClientConnectionManager ccm = createClientConnectionManager();
		HttpParams httpParams = createHttpParams();
		
		LAbstractHttpClientWrapper httpClient = (LAbstractHttpClientWrapper)LClassUtils.getInstance(getHttpClientClass(), new Class[] {ClientConnectionManager.class, HttpParams.class}, new Object[] {ccm, httpParams});
	
	
		return httpClient;
	}

	/**
	 * Compares each client element's name attribute with the spec, first in the user document and,
	 * only if no match is found there, in the default document. Every client element must carry a
	 * name attribute. An XPath failure raises FRM_NTW_039 and a missing match raises FRM_NTW_040.
	 */
	private void checkClientSpec() throws DevonException {
		boolean result = false;
		Document dom = null;
		NodeList stacks = null;
		try {
			dom = LConfiguration.getInstance().getUserDoc();
			stacks = LXPathUtils.evalToNodeList(dom, httpClientSpec);
			
			for (int i = 0; !result && i < stacks.getLength(); i++) {
				Node stack =  stacks.item(i);
				String spec = stack.getAttributes().getNamedItem("name").getNodeValue();
				if(clientSpec.equals(spec)) {
					result = true;
				}
			}
			
			if(!result) {
				dom = LConfiguration.getInstance().getDefaultDoc();
				stacks = LXPathUtils.evalToNodeList(dom, httpClientSpec);
				
				for (int i = 0; !result && i < stacks.getLength(); i++) {
					Node stack =  stacks.item(i);
					String spec = stack.getAttributes().getNamedItem("name").getNodeValue();
					if(clientSpec.equals(spec)) {
						result = true;
					}
				}
			}
		} catch (TransformerException e) {
			LExceptionPitcher.throwDevonException("FRM_NTW_039", getClass(), "checkClientSpec(String clientSpec)");
		}
		
		if(result == false) {
			LExceptionPitcher.throwDevonException("FRM_NTW_040", new String[] {clientSpec} , getClass(), "checkClientSpec(String clientSpec)");
		}
	}

	private String getHttpClientClass() throws DevonException {
		// An empty string from getString means unset and triggers the default-class fallback. If
		// both are unset, the empty name is what reaches LClassUtils.
		String httpClientClass = LConfiguration.getInstance().getString(this.httpClientClass, "");
		if ( httpClientClass.equals("")) {
			httpClientClass = LConfiguration.getInstance().getString(defaultHttpClientClass, "");
		}
		return httpClientClass;
	}

	private ClientConnectionManager createClientConnectionManager()  throws DevonException {
		String clientConnectionManagerClass = LConfiguration.getInstance().getString(clientConnectionManager, "");
		if ( clientConnectionManagerClass.equals("")) {
			clientConnectionManagerClass = LConfiguration.getInstance().getString(defaultClientConnectionManager, "");
		}

		// The configured class acts as a factory: the LAbstractClientConnectionManager instance is
		// used only to produce the actual ClientConnectionManager.
		return ((LAbstractClientConnectionManager)LClassUtils.getInstance(clientConnectionManagerClass)).createClientConnectionManager();
	}
	
	private HttpParams createHttpParams() throws DevonException {
		// There is no default fallback here; without a per-spec http-params entry this method
		// returns null.
		String httpParamsClass = LConfiguration.getInstance().getString(this.httpParams, "");
		
		SyncBasicHttpParams params = null;
		if (!httpParamsClass.equals("")) {
			params = new SyncBasicHttpParams();
			// Each entry of the map supplied by the configured LAbstractHttpParams class is copied
			// unchanged as one parameter. Keys come from a Map, so no parameter is set twice.
			Map<String, Object> confParamData = ((LAbstractHttpParams) LClassUtils.getInstance(httpParamsClass)).getHttpParamMap();
			Set<String> keySet = confParamData.keySet();
			Iterator<String> paramIterator = keySet.iterator();
			while (paramIterator.hasNext()) {
				String paramKey = paramIterator.next();
				Object paramValue = confParamData.get(paramKey);
				((HttpParams)params).setParameter(paramKey, paramValue);
			}
			return (HttpParams)params;
		}
		return (HttpParams)params;
	}
}
