/*
 * Client-side attachment handler. Each handleMessage first calls init, which resolves handlerRoot
 * and reads the configured mode. On an outbound message in SEND_ONLY or BOTH mode, it attaches the
 * files named by the constructor's file infos, taken from the configured send directory. On an
 * inbound message in RECEIVE_ONLY or BOTH mode, it saves the message's attachments into the
 * configured receive directory. Configuration and missing-file errors are logged, then rethrown as
 * LRuntimeException.
 */
package dorlano.handler;

import devon.core.config.LConfiguration;
import devon.core.exception.DevonException;
import devon.core.exception.LRuntimeException;
import devon.core.log.LLog;
import devon.core.log.LLogUtils;

import dorlano.handler.attachment.LAttachUtils;
import dorlano.handler.attachment.LWebServiceFileInfo;

import java.io.File;

import javax.xml.ws.handler.MessageContext;
import javax.xml.ws.handler.soap.SOAPMessageContext;

public class LAttachmentConsumerHandler extends LAbstractHandler {
	private LWebServiceFileInfo[] fileInfo = null;
	
	private String attachMode = null;
	
	private static final String SEND_ONLY = "SEND_ONLY";
	
	private static final String RECEIVE_ONLY = "RECEIVE_ONLY";
	
	private static final String BOTH = "BOTH";
	
	private static final String HANDLER_NAME = "attachment-handler";
	
	/**
	 * Runs on every message, so the mode is re-read from configuration each time, even though the
	 * handler root is fixed after the first call.
	 */
	protected void init (SOAPMessageContext soapMsgCont) {
		try {
			super.getDefaultConf(soapMsgCont, HANDLER_NAME);
			attachMode = getAttachMode();
		} catch (DevonException e) {
			throw new LRuntimeException(e);
		}
	}
	
	public LAttachmentConsumerHandler(LWebServiceFileInfo	_fileInfo){ 
		super();
		fileInfo = new LWebServiceFileInfo[1];
		fileInfo[0] =_fileInfo; 
	}
	
	public LAttachmentConsumerHandler(LWebServiceFileInfo[]	_fileInfo){ 
		super();
		fileInfo = _fileInfo;
	}
	
	/**
	 * handleFault
	 */
	public boolean handleFault(SOAPMessageContext messageContext) {
		return true;
	}
	
	/**
	 * handleMessage. attaches files to outbound messages and saves
	 * attachments of inbound messages
	 * 
	 * @param soapMsgCont
	 *            SOAPMessageContext
	 * 
	 * @return boolean
	 */
	public boolean handleMessage(SOAPMessageContext soapMsgCont) {
		init(soapMsgCont);
	    Boolean outboundProperty =
	        (Boolean) soapMsgCont.get(MessageContext.MESSAGE_OUTBOUND_PROPERTY);   
	    if (outboundProperty) {
	    	// A null array, or the single null entry left by the one-argument constructor, means
	    	// there is nothing to attach. The method returns before the mode or send directory is
	    	// read, so no send-directory setting is needed in that case.
	    	if (fileInfo == null || (fileInfo.length == 1 && fileInfo[0] == null)) {
	    		return true;
	    	}	    	
	    	try {
	    		if (SEND_ONLY.equals(attachMode) || BOTH.equals(attachMode)) {
			    	String sourceDir = getSendDirectory();
			    	// The array keeps the same indexes as fileInfo; entries skipped for a null
			    	// info leave their slot null.
			    	File[] files = new File[fileInfo.length];
			    	for (int i = 0; i < fileInfo.length; i++) {
			    		// If the info is null, skip.
			    		if (fileInfo[i] == null) {
			    			continue;
			    		}
			    		// The send directory always ends in a separator, so "/data/out/" plus
			    		// "a.pdf" gives "/data/out/a.pdf".
			    		File file = new File(sourceDir + fileInfo[i].getFileName());
			    		// A single missing file aborts the whole outbound message with
			    		// WSV_HDL_010; no files are attached in that case.
			    		if (!file.exists()) {
							LLog.devon.write(LLogUtils.toDefaultLogForm(getClass().getName(), "handleRequest(MessageContext mc)", "WSV_HDL_010", "Couldn't find following file: " + file.getAbsolutePath()));
		    				throw new DevonException("WSV_HDL_010", "Couldn't find following file: " + file.getAbsolutePath());
			    		}
			    		files[i] = file;
			    	}
			    	LAttachUtils.attachFiles(soapMsgCont.getMessage(), files);
					return true;
	    		}
			} catch (DevonException e) {
				throw new LRuntimeException(e);
			}
	    	
	    } else if (!outboundProperty) {
	    	try {
	    		if (RECEIVE_ONLY.equals(attachMode) || BOTH.equals(attachMode)) {
					String targetDir = getReceiveDirectory();
					LAttachUtils.saveAttachments(soapMsgCont.getMessage(), targetDir);
	    		}
			} catch (DevonException e) {
				throw new LRuntimeException(e);
			}
	    }
	    // Returning true lets the handler chain continue; this also covers outbound messages in
	    // RECEIVE_ONLY mode, which pass through unchanged.
	    return true;
	}
	
	private String getSendDirectory() throws DevonException {
		String directory = LConfiguration.getInstance().getString(handlerRoot+"/send-directory", "").trim();
		if(directory.length() < 1){
			LLog.devon.write(LLogUtils.toDefaultLogForm(getClass().getName(), "getSendDirectory()", "WSV_HDL_011", "Wrong configuration: 'send-directory' is not valid"));
			throw new DevonException("WSV_HDL_011", "Wrong configuration: 'send-directory' is not valid");
		}
		// The separator is appended so callers can concatenate file names directly, e.g.
		// "/data/out" becomes "/data/out/".
		if (!directory.endsWith(File.separator)) {
			directory = directory + File.separator;
		}
		return directory;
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
		// Upper-casing lets "both" or "send_only" match. An empty value, or any value other than
		// the three modes, fails with WSV_HDL_013.
		String attachMode = LConfiguration.getInstance().getString(handlerRoot+"/mode", "").trim().toUpperCase();
		if(attachMode.equals("") || 
			(!SEND_ONLY.equals(attachMode) && 
					!RECEIVE_ONLY.equals(attachMode) && 
					!BOTH.equals(attachMode))){
			LLog.devon.write(LLogUtils.toDefaultLogForm(getClass().getName(), "getAttachmode()", "WSV_HDL_013", "Wrong configuration: 'mode' is not valid"));
			throw new DevonException("WSV_HDL_013", "Wrong configuration: 'mode' is not valid");
		}
		return attachMode;
	}
}
