/*
 * Builds the request's LMultiData from whichever source the request carries: a JSON or XML body
 * for REST navigation, multipart fields, or ordinary request parameters. Path and matrix
 * parameters are then merged in, and the result is published through LActionContext before the
 * chain continues. Query and matrix parameters are also stored in the context under their own
 * keys. The multipart branch reads the LMultipartRequest that LFileUploadInterceptor puts in the
 * context, so that interceptor has to run earlier in the chain.
 */
package raltevan.front.channel.interceptor;

import devon.core.collection.LData;
import devon.core.collection.LDataProtocol;
import devon.core.collection.LMultiData;
import devon.core.util.LHtmlUtils;
import devon.core.util.converter.LJsonMessageConverter;
import devon.core.util.converter.LXmlConverter;

import raltevan.front.channel.LNavigationMapper;
import raltevan.front.channel.context.LActionContext;
import raltevan.front.channel.rest.contenttype.LContentTypePolicyFactory;
import raltevan.front.fileupload.LMultipartRequest;
import raltevan.front.util.LCollectionUtility;
import raltevan.front.util.LRestUtility;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

/**
 * <p>
 * Interceptor to convert json/xml request from client to LMultiData.
 * </p>
 * <p>It has path parameter key name "raltevan.LActionContext.PathParameter".</p>
 */
public class LConverterInterceptor extends LAbstractInterceptor {

	@Override
	public void doIntercept(LInterceptorChain chain) throws Exception {
		
		HttpServletRequest req = LActionContext.getHttpServletRequest();
		LMultiData mdata = new LMultiData("REQUEST_LMultiData");
		String contentType = null;
		
		LMultiData queryParam = LRestUtility.extractQueryParam(req.getQueryString());
		
		// Only REST navigation gets a content type; for any other type contentType stays null and
		// neither the JSON branch nor the XML branch is taken.
		if("rest".equals(LNavigationMapper.getNavigationType()))
			contentType = LContentTypePolicyFactory.createPolicy().getInContentType();

		
		if ("devon.accept.json".equals(contentType)) {
			
			String jsonStr = LRestUtility.getRequestBody(req);
			LDataProtocol result = LJsonMessageConverter.convertToLDataProtocol(jsonStr);
			
			// A single LData is added to the fresh mdata only when it has entries; any other
			// result is cast to LMultiData and replaces mdata outright.
			if (result instanceof LData) {
				if (((LData) result).size() > 0) {
					mdata.addLData((LData) result);
				}
			} else {
				mdata = (LMultiData) result;
			}

			addLMultiData(mdata, queryParam);
			
		} else if ("devon.accept.xml".equals(contentType)) {
			
			LXmlConverter converter = new LXmlConverter();
			LDataProtocol result = converter.convertToLDataProtocol(req.getReader());
			
			if (result instanceof LData) {
				if (((LData) result).size() > 0) {
					mdata.addLData((LData) result);
				}
			} else {
				mdata = (LMultiData) result;
			}

			addLMultiData(mdata, queryParam);

		} else if (LHtmlUtils.isMultipart(req)) {
			
			LMultipartRequest mreq = LActionContext.getLMultipartRequest();
			// Without a multipart request in the context, mdata stays the empty LMultiData created
			// above.
			if (mreq != null) {
				mdata = LCollectionUtility.getMultiData(mreq);
			}
			
		} else {
			
			mdata = LCollectionUtility.getMultiData(req);
			// The regex must match the whole method name case-insensitively, so 'put' or 'Delete'
			// qualify but 'POST' does not; the body is then parsed like a query string.
			if (req.getMethod().matches("(?i)PUT|(?i)DELETE")){
				String requestBody = LRestUtility.getRequestBody(req);
				
				LMultiData bodyParam = LRestUtility.extractQueryParam(requestBody);
				addLMultiData(mdata, bodyParam);
			}
		}
		
		LMultiData matrixParam = LRestUtility.extractMatrixParam(req.getRequestURL().toString());
		LMultiData pathParam = (LMultiData) LActionContext.get("raltevan.LActionContext.PathParameter");

		LActionContext.set("raltevan.LActionContext.MatrixParameter", matrixParam);
		LActionContext.set("raltevan.LActionContext.QueryParameter", queryParam);
		
		// Path values are merged before matrix values, so for a key found in both, the path
		// entries come first in its list.
		addLMultiData(mdata, pathParam);
		addLMultiData(mdata, matrixParam);
		
		LActionContext.setLMultiData(mdata);
		
		chain.doIntercept();
	}



	/**
	 * Merges addData into mdata key by key: an existing key's list gets the new values appended,
	 * and a new key is put as is. Example: {id:[1]} plus {id:[2], q:[x]} gives {id:[1,2], q:[x]}.
	 * Values must be Lists, and a null addData leaves mdata unchanged.
	 */
	private void addLMultiData(LMultiData mdata, LMultiData addData){
		if(addData != null){
			Set<?> tempSet = addData.keySet();
			
			for(Iterator<?> iterator = tempSet.iterator(); iterator.hasNext();){
				Object key = iterator.next();
				if(mdata.containsKey(key)){
					@SuppressWarnings("unchecked")
					List<Object> data = (List<Object>) mdata.get(key);
					data.addAll((List<Object>)addData.get(key));
				}else{
					mdata.put(key, addData.get(key));
				}
			}
		}
	}
}
