/*
 * Encrypts the SOAP envelope of outgoing messages and decrypts the envelope of incoming ones,
 * depending on the configured mode. Each handleMessage call first runs init, which loads the
 * cipher algorithm and key for the current serviceName through LSoapCryptoUtil and reads the mode
 * under handlerRoot. REQUEST_ONLY acts only outbound, RESPONSE_ONLY only inbound, and BOTH in both
 * directions. Errors in either direction leave as LRuntimeException.
 */
package dorlano.handler;

import devon.core.config.LConfiguration;
import devon.core.exception.DevonException;
import devon.core.exception.LRuntimeException;
import devon.core.log.LLog;
import devon.core.log.LLogUtils;
import devon.core.util.crypto.LAbstractAlgorithm;

import dorlano.handler.crypto.LSoapCryptoUtil;

import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;
import javax.xml.soap.SOAPPart;
import javax.xml.ws.handler.MessageContext;
import javax.xml.ws.handler.soap.SOAPMessageContext;

/**
 * 발신 메시지(SOAP Envelope)를 암호화하고 수신 메시지를 복호화한다.
 * 
 * <pre>
 * [설정예시]
 * ...
 * &lt;config name="crypto-setting"&gt;
 *	    &lt;mode&gt;BOTH&lt;/mode&gt;
 * &lt;/config&gt;
 * ...
 * </pre>
 */
public class LCryptoConsumerHandler extends LAbstractHandler {

    /**
     * Reloaded on each call for the current serviceName, so the algorithm and key match the
     * service whose message is being handled.
     */
    private LAbstractAlgorithm algorithm = null;
    private byte[] key = null;
    /**
     * REQUEST_ONLY, RESPONSE_ONLY or BOTH after init; getCryptoMode throws for any other value.
     */
    private String cryptoMode = null;
    
	private static final String REQUEST_ONLY = "REQUEST_ONLY";
	private static final String RESPONSE_ONLY = "RESPONSE_ONLY";
	private static final String BOTH = "BOTH";
    private static final String HANDLER_NAME = "crypto-handler";
	
    /**
     * getDefaultConf runs first with this handler's name; the inherited serviceName and
     * handlerRoot then drive the key, algorithm and mode lookups. A failure in any of them is
     * wrapped in LRuntimeException.
     */
    private void init(SOAPMessageContext context)
    {
    	try{
    		super.getDefaultConf(context,HANDLER_NAME);
    		
    		this.algorithm = LSoapCryptoUtil.getCipherAlgorithm(serviceName);
    		this.key = LSoapCryptoUtil.getKey(serviceName);
    		
    		this.cryptoMode = getCryptoMode();
    		
		} catch (DevonException e) {
			throw new LRuntimeException(e);
		}
    }
    
	/**
	 * Faults pass through without decryption; returning true keeps the chain going.
	 */
	@Override
	public boolean handleFault(SOAPMessageContext context) {
		return true;
	}

    /**
     * Returns true whenever it does not throw, so the message always continues down the chain
     * after encryption or decryption.
     */
    @Override
	public boolean handleMessage(SOAPMessageContext context)
    {
    	init(context);
    	
    	// JAX-WS sets this to false for received messages and true for sent ones; the unboxing
    	// below needs it to be present.
    	Boolean boundDirection = (Boolean) context.get (MessageContext.MESSAGE_OUTBOUND_PROPERTY);

    	if ( ! boundDirection )//inbound
		{
    		try
			{
    			// Incoming messages on this consumer side are responses, so they are decrypted
    			// only under RESPONSE_ONLY or BOTH; with REQUEST_ONLY they pass through unchanged.
    			if(this.RESPONSE_ONLY.equals(this.cryptoMode) || this.BOTH.equals(this.cryptoMode))
    			{
    				SOAPMessageContext soapMsgCtx = context;
    	            // Get the SOAPMessage object from the MessageContext
    	            SOAPMessage soapMsg = soapMsgCtx.getMessage();

    	            // Get the SOAPPart object
    	            SOAPPart soapPart = soapMsg.getSOAPPart();

    	            // Get the envelope from the SOAP part
    	            SOAPEnvelope soapEnvelope = soapPart.getEnvelope();
    	            
    	            // No message is set back on the context afterwards, so any change the call
    	            // makes lands in the envelope of the existing message.
    	            LSoapCryptoUtil.decryptRequest(soapEnvelope, this.algorithm, this.key);
    			}
			}
			catch (SOAPException e)
			{
				// SOAP errors are logged with code WSV_HDL_021 and rethrown unchecked; a
				// DevonException from the crypto call is wrapped as it is.
				LLog.devon.write(LLogUtils.toDefaultLogForm(getClass().getName(), "handleResponse(MessageContext msgCtx)", "WSV_HDL_021", "handleResponse failed : "+ e));
				throw new LRuntimeException("[WSV_HDL_021]handleResponse failed", e);
			} catch (DevonException e) {
				throw new LRuntimeException(e);
			}
		}
		else if ( boundDirection )//outbound
		{
			try
			{
				// Outgoing messages are requests on this side, so they are encrypted only under
				// REQUEST_ONLY or BOTH.
				if(this.REQUEST_ONLY.equals(this.cryptoMode) || this.BOTH.equals(this.cryptoMode))
    			{
    				SOAPMessageContext soapMsgCtx = context;
    	            // Get the SOAPMessage object from the MessageContext
    	            SOAPMessage soapMsg = soapMsgCtx.getMessage();

    	            // Get the SOAPPart object
    	            SOAPPart soapPart = soapMsg.getSOAPPart();

    	            // Get the envelope from the SOAP part
    	            SOAPEnvelope soapEnvelope = soapPart.getEnvelope();
    	            
    	            // The envelope is encrypted through the same object the message holds, and the
    	            // message then continues to the next handler in the chain.
    	            LSoapCryptoUtil.encryptRequest(soapEnvelope, this.algorithm, this.key);
    			}
			}
			catch (SOAPException e)
			{
				// Logged under WSV_HDL_020 to keep send failures apart from receive failures,
				// which use WSV_HDL_021.
				LLog.devon.write(LLogUtils.toDefaultLogForm(getClass().getName(), "handleRequest(MessageContext msgCtx)", "WSV_HDL_020", "handleRequest failed : "+ e));
				throw new LRuntimeException("[WSV_HDL_020]handleRequest failed", e);
			} catch (DevonException e) {
				throw new LRuntimeException(e);
			}
		}
		return true;
    }
    
    /**
     * Trims and upper-cases the configured mode. The empty default or any value other than the
     * three constants is logged and thrown, and init wraps it in LRuntimeException.
     */
    private String getCryptoMode() throws DevonException
    {
	LConfiguration conf = LConfiguration.getInstance();
	String endpoint = conf.getString(handlerRoot + "/mode", "").trim().toUpperCase();

	if ( !endpoint.equals("") && (this.REQUEST_ONLY.equals(endpoint) || this.RESPONSE_ONLY.equals(endpoint) || this.BOTH.equals(endpoint)) )
	{
		return endpoint;
	}
	LLog.devon.write(LLogUtils.toDefaultLogForm(getClass().getName(), "getCryptoMode()", "WSV_HDL_013", "Wrong configuration: 'mode' is not valid"));
	throw new DevonException("WSV_HDL_013", "Wrong configuration: 'mode' is not valid");
    }

}
