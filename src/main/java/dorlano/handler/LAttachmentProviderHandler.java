/*
 * Server-side attachment handler. Each handleMessage first calls init, which resolves handlerRoot
 * and reads the configured mode. On an inbound request in RECEIVE_ONLY or BOTH mode, it saves the
 * attachments to the receive directory and publishes the saved name to the endpoint. On an
 * outbound response in SEND_ONLY or BOTH mode, it reads the fileName values found under attachFile
 * elements of the response body. It resolves each name against the send directory, checks it stays
 * inside that directory and exists, and attaches all the files in one call.
 */
package dorlano.handler;

import devon.core.config.LConfiguration;
import devon.core.exception.DevonException;
import devon.core.exception.LRuntimeException;
import devon.core.log.LLog;
import devon.core.log.LLogUtils;

import dorlano.core.util.soap.LSoapUtil;
import dorlano.handler.attachment.LAttachUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;
import javax.xml.ws.handler.MessageContext;
import javax.xml.ws.handler.soap.SOAPMessageContext;

public class LAttachmentProviderHandler extends LAbstractHandler{
	
	private String attachMode = null;
	
	private static final String SEND_ONLY = "SEND_ONLY";
	
	private static final String RECEIVE_ONLY = "RECEIVE_ONLY";
	
	private static final String BOTH = "BOTH";
	
	private static final String HANDLER_NAME = "attachment-handler";
	
	private String fileName = "";
	
	protected void init (SOAPMessageContext soapMsgCont) {
		try {
			super.getDefaultConf(soapMsgCont, HANDLER_NAME);
			attachMode = getAttachMode();
		} catch (DevonException e) {
			throw new LRuntimeException(e);
		}
	}
	
	public boolean handleFault(SOAPMessageContext messageContext) {
		return true;
	}

	public boolean handleMessage(SOAPMessageContext soapMsgCont) {
		init(soapMsgCont);
		Boolean outboundProperty =
	        (Boolean) soapMsgCont.get(MessageContext.MESSAGE_OUTBOUND_PROPERTY);   
	    if (!outboundProperty) {
	    	try {
	    		if (RECEIVE_ONLY.equals(attachMode) || BOTH.equals(attachMode)) {
					String targetDir = getReceiveDirectory();
					String savedFileName = LAttachUtils.saveAttachments(soapMsgCont.getMessage(), targetDir);
					// The name returned by saveAttachments is stored in the message context under
					// "savedFileName", in APPLICATION scope so the endpoint's WebServiceContext sees
					// it. Outside RECEIVE_ONLY or BOTH mode, this key is never set.
					soapMsgCont.put("savedFileName", savedFileName);
					soapMsgCont.setScope("savedFileName", MessageContext.Scope.APPLICATION);
	    		}
			} catch (DevonException e) {
				throw new LRuntimeException(e);
			}
	    }
	    
	    if (outboundProperty) {
	    	try {
		    	if (SEND_ONLY.equals(attachMode) || BOTH.equals(attachMode)) {
			    	String sourceDir = getSendDirectory();
			    	List fileList = new ArrayList();
			    	SOAPMessage soapMsg = soapMsgCont.getMessage();

			    	List elemList = new ArrayList();
			    	// The search stops descending at a match, so an attachFile element nested
			    	// inside another attachFile is not listed separately; its fileName elements
			    	// are still found from the outer one.
			    	LSoapUtil.
			    		findAllElementsByName(soapMsg.getSOAPPart().getEnvelope().getBody(),
			    	    		"attachFile", elemList);
			    	
			    	for (Iterator iter = elemList.iterator(); iter.hasNext();) {
			    		SOAPElement elem = (SOAPElement) iter.next();
			    		List nameList = new ArrayList();
			    		LSoapUtil.findAllElementsByName(elem, "fileName", nameList);
			    		// When an attachFile element has no fileName descendant, every fileName
			    		// element in the whole body is used instead.
			    		if (nameList.isEmpty()){
				    		LSoapUtil.
				    			findAllElementsByName(soapMsg.getSOAPPart().getEnvelope().getBody(),
				    				"fileName", nameList);
			    		}

			    		for (Iterator nameIter = nameList.iterator();
			        			nameIter.hasNext();) {
			    			SOAPElement nameElem = (SOAPElement) nameIter.next();
			    			File file = new File(sourceDir + nameElem.getValue());
			    			// Canonical paths are compared, so a name such as "../other/x" that
			    			// resolves outside the send directory fails with WSV_HDL_010, the same
			    			// as a missing file.
			    			if (!isInsideDirectory(file, sourceDir) || !file.exists()) {
								LLog.devon.write(LLogUtils.toDefaultLogForm(getClass().getName(), "handleResponse(MessageContext context)", "WSV_HDL_010", "Couldn't find following file: " + file.getAbsolutePath()));
			    				throw new DevonException("WSV_HDL_010", "Couldn't find following file: " + file.getAbsolutePath());
			    			}
			    			fileList.add(file);
						}
					}
			    	// If no file names were found, nothing is attached, and the response still
			    	// continues down the chain.
			    	if (fileList.size() > 0) {
			    		File[] files = new File[fileList.size()];
			    		files = (File[]) fileList.toArray(files);
			    		LAttachUtils.attachFiles(soapMsg, files);
		    		}
					return true;
		    	}
			} catch (DevonException e) {
				throw new LRuntimeException(e);
			}catch(SOAPException e){
				LLog.devon.write(LLogUtils.toDefaultLogForm(getClass().getName(), "handleResponse(MessageContext context)", "WSV_HDL_021",
						"handleResponse failed : "+e));
				throw new LRuntimeException("[WSV_HDL_021]handleResponse failed", e);
			}
	    }
	    
	    return true;
	}

	private String getSendDirectory() throws DevonException {
		String directory = LConfiguration.getInstance().getString(handlerRoot+"/send-directory", "").trim();
		if(directory.length() < 1){
			LLog.devon.write(LLogUtils.toDefaultLogForm(getClass().getName(), "getSendDirectory()", "WSV_HDL_011", "Wrong configuration: 'send-directory' is not valid"));
			throw new DevonException("WSV_HDL_011", "Wrong configuration: 'send-directory' is not valid");
		}
		if (!directory.endsWith(File.separator)) {
			directory = directory + File.separator;
		}
		return directory;
	}

	private boolean isInsideDirectory(File file, String directory) {
		try {
			// Both sides are canonicalized so that ".." segments and symbolic links are resolved
			// before comparing. The base gets a trailing separator so "/data/out" does not match
			// "/data/outer/x".
			String base = new File(directory).getCanonicalPath();
			if (!base.endsWith(File.separator)) {
				base = base + File.separator;
			}
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	private String getReceiveDirectory() throws DevonException {
		String directory = LConfiguration.getInstance().getString(handlerRoot+"/receive-directory", "").trim();
		if(directory.length() < 1){
			LLog.devon.write(LLogUtils.toDefaultLogForm(getClass().getName(), "getReceiveDirectory()", "WSV_HDL_012", "Wrong configuration: 'receive-directory' is not valid"));
			throw new DevonException("WSV_HDL_012", "Wrong configuration: 'receive-directory' is not valid");
		}
		if (!directory.endsWith(File.separator)) {
			directory = directory + File.separator;
		}
		return directory;
	}
	
	private String getAttachMode() throws DevonException {
		String attachMode = LConfiguration.getInstance().getString(handlerRoot+"/mode", "").trim().toUpperCase();
		// Same mode rules as the consumer handler, but an invalid value is reported with code
		// WSV_HDL_014 instead of WSV_HDL_013.
		if(attachMode.length() < 1 || 
			(!RECEIVE_ONLY.equals(attachMode) && 
					!SEND_ONLY.equals(attachMode) && 
					!BOTH.equals(attachMode))){
			LLog.devon.write(LLogUtils.toDefaultLogForm(getClass().getName(), "getAttachmode()", "WSV_HDL_014", "Wrong configuration: 'mode' is not valid"));
			throw new DevonException("WSV_HDL_014", "Wrong configuration: 'mode' is not valid");
		}
		return attachMode;
	}

	/**
	 * @return the file name
	 */
	public String getFileName() {
		return fileName;
	}

	/**
	 * @param fileName the file name
	 */
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

}
