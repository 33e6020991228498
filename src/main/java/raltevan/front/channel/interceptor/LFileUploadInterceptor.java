package raltevan.front.channel.interceptor;

import devon.core.util.LClassUtils;
import devon.core.util.LHtmlUtils;

import raltevan.front.channel.context.LActionContext;
import raltevan.front.fileupload.LMultipartRequest;
import raltevan.front.fileupload.policy.LFileUploadPolicyIF;

import javax.servlet.http.HttpServletRequest;

/**
 * <p>
 * FileUploadInterceptor can perform the file upload preparation.
 * This module decorates the HttpRequest into a LMultipartRequest.
 * </p>
 * <p>This Interceptor has sub param.</p>
 * <ul>
 * <li>config : configuration filepath storing LFileUploadPolicy</li>
 * <li>fupClassName : LFileUploadPolicyIF instance className</li>
 * <li>createFile : true/false option defining to automatically create upload file on action</li>
 * </ul>
 * <p>
 * Interceptor to deal with file upload.
 * </p>
 * <p>
 * Basically, raltevan has default upload policy for common business uses.  
 * Developers can change the file upload policy by configuring the below params.
 * These params can be used each.
 * FileUploadInterceptor can apply differently for each channel module.
 * </p>
 * <p>
 * <b>&lt;param name="createFile" value="true|false" &gt;</b><br>
 * Defines whether upload file created automatically on action. 
 * If it is defined by false, you should manually create upload file on action
 * </p>
 */
public class LFileUploadInterceptor extends LAbstractInterceptor {

	@Override
	public void doIntercept(LInterceptorChain chain) throws Exception {
		
		HttpServletRequest req = LActionContext.getHttpServletRequest();
		
		LMultipartRequest mreq = null;
		
		if (LHtmlUtils.isMultipart(req)) {
			if(getParam("config") != null){
				String config = getParam("config");
				mreq = new LMultipartRequest(req, config);
			}else if(getParam("fupClassName") != null){
				
				LFileUploadPolicyIF fup = (LFileUploadPolicyIF)LClassUtils.getInstance(getParam("fupClassName"), LFileUploadPolicyIF.class);
				mreq = new LMultipartRequest(req, fup);
			}else{
				mreq = new LMultipartRequest(req);
			}
			
			if(!"false".equals(getParam("createFile"))){
				
				try {
					mreq.createFile();
				} catch (Exception e) {
					mreq.removeTemporaryFiles();
					throw e;
				}
			}
			
			LActionContext.setLMultipartRequest(mreq);
		}
		
		try {
			chain.doIntercept();
		} finally {
			if(LHtmlUtils.isMultipart(req)){
				
				mreq.removeTemporaryFiles();
			}
		}
		
	}
}
