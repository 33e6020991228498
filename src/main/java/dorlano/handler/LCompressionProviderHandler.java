/*
 * Zips the configured send directory and attaches it to outbound SOAP messages, and saves the
 * attachment of inbound messages under the receive directory and extracts it there. handleMessage
 * is synchronized, so calls on one instance run one at a time while they rewrite the fields that
 * init reloads at the start of each call. Besides reading settings, init itself moves or deletes a
 * zip named compressionFileName that is already in the send directory, before any message work.
 * The inbound finally block does the same cleanup whenever an outbound call has set hasFiles.
 */
package dorlano.handler;

import devon.core.config.LConfiguration;
import devon.core.exception.DevonException;
import devon.core.exception.LRuntimeException;
import devon.core.log.LLog;
import devon.core.log.LLogUtils;
import devon.core.util.file.LFileUtil;
import devon.core.util.file.compress.LZipCompress;

import dorlano.core.util.soap.LSoapUtil;
import dorlano.handler.attachment.LAttachUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;
import javax.xml.ws.handler.MessageContext;
import javax.xml.ws.handler.soap.SOAPMessageContext;

/**
 * 압축 해제 및 수신 디렉토리에 압축해제된 파일을 이동한다. 
 *
 * <pre>
 * &lt;config name="comp-setting"&gt;
 *	   	&lt;mode&gt;BOTH&lt;/mode&gt;
 *	    &lt;compression-name&gt;devon_compression.zip&lt;/compression-name&gt;
 *	    &lt;send-management&gt;
 *	        &lt;send-directory&gt;C:\encryption\&lt;/send-directory&gt;
 *	        &lt;manage-type&gt;move&lt;/manage-type&gt;
 *	        &lt;move-directory&gt;C:\encryption\archive&lt;/move-directory&gt;
 *	    &lt;/send-management&gt;
 *	    &lt;receive-management&gt;
 *	        &lt;receive-directory&gt;C:\encryption\receive\{date:yyyyMMdd}&lt;/receive-directory&gt;
 *	        &lt;manage-type&gt;delete&lt;/manage-type&gt;
 *	        &lt;move-directory&gt;C:\encryption\receive\archive&lt;/move-directory&gt;
 *	        &lt;domain&gt;
 *	            &lt;domain-key&gt;custName&lt;/domain-key&gt;
 *	            &lt;domain-value&lt;거래처A&gt;&gt;DOMAIN_A&lt;/domain-value&gt;
 *	        &lt;/domain&gt;
 *	    &lt;/receive-management&gt;
 *	 &lt;/config&gt;
 * </pre>
 * ex) mode : &lt;SEND_ONLY|RECEIVE_ONLY|BOTH&gt;
 *  1. LCompressionProviderHandler.SEND_ONLY: 발신 디렉토리(send-directory)의 파일을 압축하여 메시지에 첨부한다.
 *  2. LCompressionProviderHandler.RECEIVE_ONLY: 첨부된 압축파일을 수신 디렉토리에 저장하고 압축을 해제한다.
 *  3. LCompressionProviderHandler.BOTH: 위 1,2 둘다 동작하도록 한다.
 */
public class LCompressionProviderHandler extends LAbstractHandler {
    
	/**
	 * Directory strings pass through LFileUtil.getCompleteLeadingSeperator in init. File names are
	 * joined to them by string concatenation, so any separator must already be in the stored
	 * value.
	 */
	private String sendDirectory;
    private String sendManageType;
    private String sendMoveDirectory;
    private String receiveDirectory;
    private String receiveManageType;
    private String receiveMoveDirectory;
    private String domainKey;
    private String domainValue;
    
    /**
     * Turned true by an outbound call that compressed something and never reset in this class.
     * From then on, each inbound call ends by moving or deleting the send-side zip.
     */
    private boolean hasFiles = false;
    /**
     * Defaults to devon_compression.zip. Used for the outbound archive, for the leftover check in
     * init, and for the cleanup in the inbound finally block.
     */
    private String compressionFileName;
    
    /**
     * Lazy match, so each {...} placeholder is found separately even when several appear in one
     * path; group 1 is the text inside the braces.
     */
    private static final Pattern PATTERN = Pattern.compile("\\{(.*?)\\}");
	
	/**
	 * After init it is RECEIVE_ONLY, SEND_ONLY or BOTH, because getCompMode throws for any other
	 * value.
	 */
	private String compMode = null;

	private static final String SEND_ONLY = "SEND_ONLY";
	private static final String RECEIVE_ONLY = "RECEIVE_ONLY";
	private static final String BOTH = "BOTH";
	private static final String HANDLER_NAME = "compression-handler";
	
	
	/**
	 * Runs on every message. It loads settings under the inherited handlerRoot after
	 * getDefaultConf, rejects a configuration with neither directory set, and validates the mode.
	 * It then clears out a leftover zip from the send directory. Any DevonException leaves as
	 * LRuntimeException, so handleMessage stops before touching the message.
	 */
	private void init( SOAPMessageContext context)
    {
    	try {
    		super.getDefaultConf(context,HANDLER_NAME);
			
			LConfiguration conf = LConfiguration.getInstance();
			this.compressionFileName = conf.getString(handlerRoot + "/compression-name", "devon_compression.zip");
    		this.sendDirectory = LFileUtil.getCompleteLeadingSeperator(conf.getString(handlerRoot + "/send-management/send-directory", ""));
			this.sendManageType = conf.getString(handlerRoot + "/send-management/manage-type", "delete");
    		this.sendMoveDirectory = LFileUtil.getCompleteLeadingSeperator(conf.getString(handlerRoot + "/send-management/move-directory", ""));
			this.receiveDirectory = LFileUtil.getCompleteLeadingSeperator(conf.getString(handlerRoot + "/receive-management/receive-directory", ""));
			this.receiveManageType = conf.getString(handlerRoot + "/receive-management/manage-type", "delete");
			this.receiveMoveDirectory = LFileUtil.getCompleteLeadingSeperator(conf.getString(handlerRoot + "/receive-management/move-directory", ""));
			// Upper-cased, so the body element searched for in getDomainValue has the upper-case
			// form of the configured name.
			this.domainKey = conf.getString(handlerRoot + "/receive-management/domain/domain-key", "").toUpperCase();

			if ( receiveDirectory.length() < 1 && sendDirectory.length() < 1 )
			{
				LLog.devon.println(LLogUtils.toDefaultLogForm(getClass().getName(), "init(HandlerInfo handlerInfo)", "WSV_ACH_001", "Wrong configuration: 'send-directory' and 'receive-directory' are not valid"));
    			throw new DevonException("WSV_APH_001", "Wrong configuration: 'send-directory' and 'receive-directory' are not valid");
			}
			
			this.compMode = getCompMode();
			
    		// list() returns null when the send directory is absent; the loop condition tests for
    		// null, so that case just leaves zipFileExist false.
    		File targetDirectoy = new File(this.sendDirectory);
			String[] subFile = targetDirectoy.list();
    		boolean zipFileExist = false;
    		
    		// 발신 디렉토리가 없으면 list()가 null을 반환함
    		for( int i = 0; subFile != null && i < subFile.length; i++ )
    		{
    			// The name comparison ignores case, so DEVON_COMPRESSION.ZIP also matches. The
    			// loop keeps scanning after a hit, but the flag is only ever set to true.
    			if(this.compressionFileName.equalsIgnoreCase(subFile[i])) {
    				zipFileExist = true;
    			}
    		}
    		
    		
    		// Because this runs at the start of every call, a zip made by a previous outbound call
    		// is moved or deleted before the next message is processed.
    		if(zipFileExist) {
    			File compressionFile = new File(this.sendDirectory, this.compressionFileName);
	    		if (this.sendManageType.equalsIgnoreCase("move"))
	    		{
	    			File rename = new File(this.sendMoveDirectory + this.compressionFileName);
	    			// Creates sendMoveDirectory itself rather than the parent of the joined target
	    			// path; the two are the same directory only when the string ends with a
	    			// separator.
	    			new File(this.sendMoveDirectory).mkdirs();
	    			compressionFile.renameTo(rename);				
				}
				else if (this.sendManageType.equalsIgnoreCase("delete"))
				{
					compressionFile.delete();				
				}
    		}
		} catch (DevonException e) {
			throw new LRuntimeException(e);
		}
		
    }
    
	/**
	 * Faults pass through unchanged; returning true keeps the handler chain going.
	 */
	@Override
	public boolean handleFault(SOAPMessageContext context) {
		return true;
	}

    /**
     * Synchronized on the instance, because each call mutates receiveDirectory, domainValue and
     * hasFiles, which belong to the handler and not to the message.
     */
    @Override
	public synchronized boolean handleMessage(SOAPMessageContext context) {
    	
    	this.init(context);
        
    	
    	// True for messages this side sends and false for those it receives; unboxing requires the
    	// property to be set.
    	Boolean outboundProperty = (Boolean) context.get (MessageContext.MESSAGE_OUTBOUND_PROPERTY);
    	
    	
		if ( ! outboundProperty )
		{
	    	try
	    	{
	    		// 수신모드면 즉시 실행
	    		if(RECEIVE_ONLY.equals(this.compMode) || BOTH.equals(this.compMode))
	    		{
	    			SOAPMessage message = context.getMessage();

	    			// 수신 파일 저장시 수신 디렉토리(C:\encryption\receive\) 하위의 domain 값 디렉토리에 저장
	    			this.domainValue = this.getDomainValue(message);
	    			if(this.domainValue != null || !"".equals(this.domainValue))
	    			{
	    				// The domain value is concatenated with no separator, so it continues the
	    				// last path segment unless receiveDirectory already ends in one.
	    				this.receiveDirectory += this.domainValue;
	    			}
	    			
	    			 // 패턴(날짜등) 적용된 경로 생성
	    	        StringBuffer strBuffer = new StringBuffer();
	    	        // Expands placeholders left to right. A part such as date:yyyyMMdd is replaced
	    	        // by today's date in that format, and any other part is inserted as its bare
	    	        // text.
	    	        Matcher matcher = PATTERN.matcher(this.receiveDirectory);
	    	        while (matcher.find())
	    	        {
	    	            String part = matcher.group(1);
	    	            if(part.startsWith("date:"))
	    	            {
	    	                part = new SimpleDateFormat(part.substring(5), Locale.KOREA).format(new Date());
	    	            }
	    	            //경로 패턴 앞에 경로 구분자("/") 가 없을 경우 붙여줌.
	    	            int braceIndex = matcher.start();
	    	            // Adds '/' when the placeholder is not at the start and does not follow
	    	            // '/' or '\'; 'in{date:yyyy}' becomes 'in/' plus the year, while
	    	            // 'in/{date:yyyy}' gets no extra slash.
	    	            if(braceIndex > 0 && "/\\".indexOf(this.receiveDirectory.charAt(braceIndex-1)) < 0)
	    	            {
	    	                part = "/" + part;
	    	            }
	    	            // appendReplacement treats '$' and '\' in the replacement as special, not
	    	            // as literal path characters.
	    	            matcher.appendReplacement(strBuffer, part);
	    	        }
	    	        // Adds whatever follows the last placeholder, such as a domain suffix; without
	    	        // it that text would be lost.
	    	        matcher.appendTail(strBuffer);
	    	        this.receiveDirectory = strBuffer.toString();	    			
	    	        
	    	        // 경로 없으면 생성
	    	        File newFile = new File(this.receiveDirectory);
	    	        // The expanded path is created with all parents before attachments are saved
	    	        // into it.
	    	        if (!newFile.exists())
	    	        {
	    	        	newFile.mkdirs();	
	    	        }
	    			
	    			// A non-null name is the file written into the receive directory; only then is
	    			// it extracted and managed.
	    			String savedFileName = LAttachUtils.saveAttachments(message, this.receiveDirectory);
	    			if(savedFileName != null) {
	    				File compressionFile = new File( this.receiveDirectory +"/"+ savedFileName );
	    				File compressionDirectory = new File( this.receiveDirectory );
	    				LZipCompress lZipCompress = new LZipCompress();
	    				// The archive is extracted next to itself, so extracted files share the
	    				// directory with the zip until it is deleted or moved below.
	    				lZipCompress.extract(compressionFile, compressionDirectory, true);
	    				// Any manage type other than delete or move, in any letter case, leaves
	    				// the zip in the receive directory.
	    				if(this.receiveManageType.equalsIgnoreCase("delete")) {
	    					compressionFile.delete();
	    				}else if(this.receiveManageType.equalsIgnoreCase("move")) {
	    					// The parent of the joined path is created, not receiveMoveDirectory
	    					// itself, so the target's actual directory exists for renameTo.
	    					File rename = new File(this.receiveMoveDirectory + savedFileName);
	    					rename.getParentFile().mkdirs();
	    					compressionFile.renameTo(rename);
	    				}
	    			}
	    		}
	    	}
	    	catch (DevonException e)
	    	{
	    		throw new LRuntimeException(e);
	    	}
	    	finally
	    	{
	    		// Runs after the inbound branch even when it threw, and handles the outbound zip
	    		// found by compressionFileName in sendDirectory.
	    		if(hasFiles)
	    		{
	    			File compressionFile = new File(this.sendDirectory, this.compressionFileName);
		    		if (this.sendManageType.equalsIgnoreCase("move"))
					{
						File rename = new File(this.sendMoveDirectory + this.compressionFileName);
						// As in init, the move directory string is created directly, and the file
						// is renamed to that string plus the zip name.
						new File(this.sendMoveDirectory).mkdirs();
						compressionFile.renameTo(rename);
					}
					else if (this.sendManageType.equalsIgnoreCase("delete"))
					{
						compressionFile.delete();
					}
	    		}
	    	}
		}
		else if ( outboundProperty )
		{
	    	try
	    	{
	    		// 발신모드면 즉시 실행
	    		if(SEND_ONLY.equals(compMode) || BOTH.equals(this.compMode))
	    		{
	    			// Compresses only when list() returns at least one entry; a missing directory
	    			// gives null and an empty one gives a zero-length array, and both skip the
	    			// attachment.
	    			File targetDirectoy = new File(this.sendDirectory);
	    			String[] subFile = targetDirectoy.list();
	    			if(subFile != null && subFile.length > 0)
	    			{
	    				// Read by the inbound finally block on a later call to clean up the zip
	    				// this step creates.
	    				hasFiles = true;
	    				
	    				// The zip is written inside the directory being compressed; init and the
	    				// inbound finally block look for it there by the same name.
	    				File compressionFile = new File( this.sendDirectory +this.compressionFileName );
	    				LZipCompress lZipCompress = new LZipCompress();
	    				lZipCompress.compress(targetDirectoy, compressionFile, true);
	    				LAttachUtils.attachFile(context.getMessage(), compressionFile);
	    			}
	    		}
	    	}
	    	catch (DevonException e)
	    	{
	    		throw new LRuntimeException(e);
	    	}
		}
		return true;
	}
   
   /**
    * Reads the text of the first body element named by domainKey and maps it through the
    * configured domain-value entry keyed by that text, trimmed and upper-cased. Returns '' when
    * the element is absent or has no mapping, e.g. 거래처A maps to DOMAIN_A in the sample. SOAP
    * errors are logged and rethrown as DevonException.
    */
   private String getDomainValue(SOAPMessage message) throws DevonException	{
	try	{
		SOAPElement element = LSoapUtil.findFirstElementsByName(message.getSOAPPart().getEnvelope().getBody(), this.domainKey);
		
		if(element == null){
	        return "";
	    }
	    String domainKey = element.getValue();
		
		LConfiguration conf = LConfiguration.getInstance();
		// The element's text becomes part of the configuration key, so each distinct value needs
		// its own domain-value entry to map to a directory.
		String compression = conf.getString(handlerRoot + "/receive-management/domain/domain-value<"+ domainKey +">", "").trim().toUpperCase();
		
		return compression;
	}
	catch (SOAPException e){
		LLog.devon.write(LLogUtils.toDefaultLogForm(getClass().getName(), "getDomainValue(SOAPMessage message)", "WSV_ACH_002", "Wrong configuration: domain is not valid : "+ e));
		throw new DevonException("WSV_ACH_002", "Wrong configuration: domain is not valid", e);
	}
 }

 /**
  * Accepts the trimmed, upper-cased mode only when it equals RECEIVE_ONLY, SEND_ONLY or BOTH; the
  * empty default fails the length check and is logged and thrown.
  */
 private String getCompMode() throws DevonException
	{
		LConfiguration conf = LConfiguration.getInstance();
		String compression = conf.getString(handlerRoot + "/mode", "").trim().toUpperCase();

		if ( compression.length() >= 1 && (RECEIVE_ONLY.equals(compression) || SEND_ONLY.equals(compression) || BOTH.equals(compression)) )
		{
			return compression;
		}
		LLog.devon.write(LLogUtils.toDefaultLogForm(getClass().getName(), "getCompMode()", "WSV_APH_001", "Wrong configuration: 'mode' is not valid"));
		throw new DevonException("WSV_ACH_001", "Wrong configuration: 'mode' is not valid");
	}	
}
