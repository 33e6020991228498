/*
 * Gathers request data like the converter interceptors, but checks every source against the rule
 * from LRequisiteUtility.getRuleId() for the request method. Each RuleValidationException is
 * caught and folded into ruleValidationException through mergeExceptionInfos, so one request
 * reports all violations together instead of stopping at the first. The collected data is stored
 * in LActionContext in every case. After that, either the merged exception is thrown, with
 * uploaded files removed first, or the chain continues when nothing failed.
 */
package raltevan.front.channel.interceptor;

import devon.core.collection.LData;
import devon.core.collection.LDataProtocol;
import devon.core.collection.LMultiData;
import devon.core.util.LHtmlUtils;

import raltevan.front.channel.LNavigationMapper;
import raltevan.front.channel.context.LActionContext;
import raltevan.front.channel.rest.contenttype.LContentTypePolicyFactory;
import raltevan.front.fileupload.LMultipartRequest;
import raltevan.front.util.LRestUtility;
import raltevan.service.security.requisite.LRequisiteJsonConverter;
import raltevan.service.security.requisite.LRequisiteUtility;
import raltevan.service.security.requisite.LRequisiteXmlConverter;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import requisite.RequisiteUtility;
import requisite.exception.RuleValidationException;

/**
 * 
 * validates parameters according to each menu/action<br>
 * 
 * configure channel ex)<br>
 * 
 * &lt;channel action="/menu/u01.lod"><br>
 *   &lt;interceptor module="raltevan.front.channel.interceptor.LRequisiteInterceptor"/><br>
 * &lt;/channel><br>
 * 
 */
public class LRequisiteInterceptor extends LAbstractInterceptor {

	@Override
	public void doIntercept(LInterceptorChain chain) throws Exception {
		
		HttpServletRequest req = LActionContext.getHttpServletRequest();
		LMultiData mdata = new LMultiData("REQUEST_LMultiData");
		String contentType = null;
		String method = req.getMethod();
		String ruleId = LRequisiteUtility.getRuleId();
		// Starts as null and remains null only if no step below fails.
		RuleValidationException ruleValidationException = null;
		
		//queryParam
		LMultiData queryParam = null;
		try {
			queryParam = LRequisiteUtility.extractQueryParam(req.getQueryString(), method);
		} catch (RuleValidationException e1) {
			// A failed query check leaves an empty LMultiData, so the later merges and the context
			// entry still get a non-null value.
			queryParam = new LMultiData();
			ruleValidationException = RequisiteUtility.mergeExceptionInfos(ruleValidationException, e1);
		}
			
		// Only REST navigation sets a content type; otherwise the JSON and XML branches are
		// skipped.
		if("rest".equals(LNavigationMapper.getNavigationType())){
			contentType = LContentTypePolicyFactory.createPolicy().getInContentType();
		}
		
		
		if ("devon.accept.json".equals(contentType)) {
			String jsonStr = LRestUtility.getRequestBody(req);
			LRequisiteJsonConverter converter = new LRequisiteJsonConverter(ruleId, method);
			
			try {
				// If conversion fails, mdata remains the empty LMultiData from above and only the
				// query parameters are merged into it.
				LDataProtocol result = converter.convertToLDataProtocol(jsonStr);
				
				if (result instanceof LData) {
					if (((LData) result).size() > 0) {
						mdata.addLData((LData) result);
					}
				} else {
					mdata = (LMultiData) result;
				}
			} catch (RuleValidationException e) {
				ruleValidationException = RequisiteUtility.mergeExceptionInfos(ruleValidationException, e);
			}


			addLMultiData(mdata, queryParam);
			
		} else if ("devon.accept.xml".equals(contentType)) {

			LRequisiteXmlConverter converter = new LRequisiteXmlConverter(ruleId, method);
			
			try {
				LDataProtocol result = converter.convertToLDataProtocol(req.getReader());
				
				if (result instanceof LData) {
					if (((LData) result).size() > 0) {
						mdata.addLData((LData) result);
					}
				} else {
					mdata = (LMultiData) result;
				}
			} catch (RuleValidationException e) {
				ruleValidationException = RequisiteUtility.mergeExceptionInfos(ruleValidationException, e);
			}


			addLMultiData(mdata, queryParam);

		} else if (LHtmlUtils.isMultipart(req)) {
			
			LMultipartRequest mreq = LActionContext.getLMultipartRequest();
			if (mreq != null) {
				// On failure mdata keeps its empty initial value; with no multipart request in the
				// context, it stays empty as well.
				try {
					mdata = LRequisiteUtility.getMultiDataNotNullCheck(mreq, req);
				} catch (RuleValidationException e) {
					ruleValidationException = RequisiteUtility.mergeExceptionInfos(ruleValidationException, e);
				}
			}
			
		} else {
			
			try {
				// A failure here also leaves mdata as the empty initial LMultiData, and the
				// PUT/DELETE body is still checked afterwards.
				mdata = LRequisiteUtility.getMultiDataNotNullCheck(req);
			} catch (RuleValidationException e) {
				ruleValidationException = RequisiteUtility.mergeExceptionInfos(ruleValidationException, e);
			}
			
			// Body param parsing error check - PUT, DELETE
			if (method.matches("(?i)PUT|(?i)DELETE")){
				
				LMultiData bodyParam;
				try {
					// The body is parsed like a query string; if its check fails, none of its
					// values are merged.
					bodyParam = LRequisiteUtility.extractQueryParam(LRestUtility.getRequestBody(req), method);
					addLMultiData(mdata, bodyParam);
				} catch (RuleValidationException e) {
					ruleValidationException = RequisiteUtility.mergeExceptionInfos(ruleValidationException, e);
				}
			}
		}
		
		LMultiData matrixParam = null;
		try {
			matrixParam = LRequisiteUtility.extractMatrixParam(req.getRequestURL().toString(), method);
		} catch (RuleValidationException e) {
			ruleValidationException = RequisiteUtility.mergeExceptionInfos(ruleValidationException, e);
			// Replaced with an empty LMultiData for the same reason as the query parameters.
			matrixParam = new LMultiData();
		}
		
		LMultiData pathParam = (LMultiData) LActionContext.get("raltevan.LActionContext.PathParameter");

		try {
			// When validation fails, pathParam keeps the value read from the context and is still
			// merged below.
			pathParam = LRequisiteUtility.validate(ruleId, method, pathParam);
		} catch (RuleValidationException e) {
			ruleValidationException = RequisiteUtility.mergeExceptionInfos(ruleValidationException, e);
		}
		
		addLMultiData(mdata, pathParam);
		addLMultiData(mdata, matrixParam);
		
		// The null-key check runs only on non-empty data and only when every earlier check passed,
		// so a failure here is the only error reported.
		if (mdata != null && !mdata.isEmpty() && ruleValidationException == null) {
			try {
				RequisiteUtility.validateOnNullKey(mdata, ruleId, method);
			} catch (RuleValidationException e) {
				ruleValidationException = RequisiteUtility.mergeExceptionInfos(ruleValidationException, e);
			}
		}

		// These entries are written before the failure check, so they are set whether or not the
		// exception is thrown.
		LActionContext.set("raltevan.LActionContext.MatrixParameter", matrixParam);
		LActionContext.set("raltevan.LActionContext.QueryParameter", queryParam);
		LActionContext.setLMultiData(mdata);
		
		if (ruleValidationException != null) { 
			// Uploaded files are removed only for multipart requests with an LMultipartRequest in
			// the context. LFileUploadInterceptor's finally block still removes the temporary
			// files as the exception passes back through it.
			if (LHtmlUtils.isMultipart(req)) {
				LMultipartRequest mreq = LActionContext.getLMultipartRequest();
				
				if (mreq != null) {
					mreq.removeUploadedFiles();
				}
			}
			
			throw ruleValidationException;
			
		} else {
			chain.doIntercept();
		}
	}
	
	/**
	 * Same merge as in the converter interceptors: an existing key gets the new list values
	 * appended, a new key is added as is, and a null addData changes nothing.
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
