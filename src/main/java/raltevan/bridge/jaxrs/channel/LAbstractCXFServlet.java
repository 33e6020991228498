/*
 * Runs each HTTP request through a CXF JAX-RS servlet while the request, response and converted
 * LMultiData are held in LActionContext for the duration of the call. handleRequest fills the
 * context, calls the subclass hooks beforeCatchService and then catchService, and clears the
 * context in a finally block. A subclass's catchService calls process, which passes the stored
 * request and response on to CXF's own handling. getProviders adds the JSON and XML LData
 * providers to CXF's provider list.
 */
package raltevan.bridge.jaxrs.channel;

import devon.core.collection.LMultiData;
import devon.core.exception.DevonException;
import devon.core.log.LLog;
import devon.core.log.LLogUtils;

import raltevan.bridge.jaxrs.provider.LDataJsonProvider;
import raltevan.bridge.jaxrs.provider.LDataXmlProvider;
import raltevan.front.channel.context.LActionContext;
import raltevan.front.util.LCollectionUtility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.cxf.jaxrs.servlet.CXFNonSpringJaxrsServlet;

public abstract class LAbstractCXFServlet extends CXFNonSpringJaxrsServlet {

	private static final long serialVersionUID = 6667586779932353352L;
	protected static final String DEFAULT_PROVIDER_PARAM = "jaxrs.provider.default";
	protected static final String LDATA_PROVIDER_JSON = LDataJsonProvider.class.getName();
	protected static final String LDATA_PROVIDER_XML = LDataXmlProvider.class.getName();

	protected abstract void catchService();
	protected abstract void beforeCatchService();
	
    /**
     * Keeps every provider CXF configured and appends both LData providers; the init parameter
     * only decides which is added first, so a missing or unrecognised value such as null or "text"
     * gives JSON then XML.
     */
    protected List<?> getProviders(ServletConfig sc, String splitChar) throws ServletException {
        List<Object> providers = new ArrayList<Object>(super.getProviders(sc, splitChar));
        String defaultProvider = sc.getInitParameter(DEFAULT_PROVIDER_PARAM);
        if("xml".equalsIgnoreCase(defaultProvider) || "application/xml".equalsIgnoreCase(defaultProvider)) {
        	providers.add(createSingletonInstance(loadClass(LDATA_PROVIDER_XML), Collections.emptyMap(), sc));
        	providers.add(createSingletonInstance(loadClass(LDATA_PROVIDER_JSON), Collections.emptyMap(), sc));
        } else { //json is default
        	providers.add(createSingletonInstance(loadClass(LDATA_PROVIDER_JSON), Collections.emptyMap(), sc));
        	providers.add(createSingletonInstance(loadClass(LDATA_PROVIDER_XML), Collections.emptyMap(), sc));
        }
        
        return providers;
        
    }
	
	protected void handleRequest(HttpServletRequest request, HttpServletResponse response)
			throws ServletException {
		
		boolean isError = false;
		
		try {
			
			LActionContext.setHttpServletRequest(request);
			LActionContext.setHttpServletResponse(response);
			
			// 데이터 변환
			LMultiData mdata = LCollectionUtility.getMultiData(request);
			LActionContext.setLMultiData(mdata);
			
			// A failure in beforeCatchService is swallowed here and only recorded in isError.
			try {
				beforeCatchService();
			} catch(Exception exc) {
				isError = true;
			}
			
			Object exception = request.getAttribute("isError");

			// catchService is skipped only when beforeCatchService failed and the request carries
			// no "isError" attribute; a failed hook plus a set attribute still runs it.
			if (!isError || exception != null) {
				catchService();
			}

		} catch (DevonException e) {
			// A DevonException is logged under COR_CTX_004 and rethrown as a ServletException, so
			// the caller sees a failure.
			LLog.devon.write(LLogUtils.toDefaultLogForm(this.getClass().getName(),
					"handleRequest(HttpServletRequest request, HttpServletResponse response)", "COR_CTX_004",
					LLogUtils.getBundleMessage("COR_CTX_004") + " : " + e));

			throw new ServletException(e);
		} finally {
			LActionContext.clear();
		}
	}
	
	
	/**
	 * Reads the request and response that handleRequest stored in LActionContext, so it is meant
	 * to run from catchService while handleRequest is in progress.
	 */
	protected void process() throws Exception
	{
		super.handleRequest(LActionContext.getHttpServletRequest(), LActionContext.getHttpServletResponse());
	}
	
	/**
	 * Empty hook that subclasses may override to react to a failure.
	 */
	protected void processError(Throwable exc)
	{
	}
	
	
}
