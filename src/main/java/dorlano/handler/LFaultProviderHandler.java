/*
 * Rewrites SOAP faults according to the handler configuration. handleFault reloads the settings
 * for the context and reads the mode; in MSG_ONLY mode it removes the fault detail element. It
 * then replaces the fault string with the text found between the message tags defined by
 * LSvcException, or with the configured default message when no tagged text is present. Normal
 * messages pass through unchanged, and configuration or SOAP errors are rethrown as
 * LRuntimeException.
 */
package dorlano.handler;

import devon.core.config.LConfiguration;
import devon.core.exception.DevonException;
import devon.core.exception.LRuntimeException;
import devon.core.log.LLog;
import devon.core.log.LLogUtils;

import dorlano.core.exception.LSvcException;

import javax.xml.soap.Detail;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPFault;
import javax.xml.soap.SOAPMessage;
import javax.xml.soap.SOAPPart;
import javax.xml.ws.handler.soap.SOAPMessageContext;

/**
 * The <code>LFaultProviderHandler</code> class is a soap handler for devon <br>
 * Fault 메세지를 설정에 맞게 가공한다.
 */
public class LFaultProviderHandler extends LAbstractHandler {

    private static final String FLT_MSG_ALL = "ALL";

    private static final String FLT_MSG_ONLY = "MSG_ONLY";
    
    private static final String HANDLER_NAME = "fault-handler";

    /**
     * Runs before every configuration read in handleFault, because those reads are built from the
     * inherited handlerRoot.
     */
    private void init(SOAPMessageContext context) {
        
        try {
            //초기화
            super.getDefaultConf(context, HANDLER_NAME);
            
        } catch (DevonException e) {
            //Exception가 발생하면 죽어야 한다.
            throw new LRuntimeException(e);
        }
    }

    /**
     * Exception 메세지, SOAPMessage 설정.
     * 
     */
    @Override
    public boolean handleFault(SOAPMessageContext soapMessageContext) {
        try {
            //초기화
            this.init(soapMessageContext);
            
            String faultMode = getFaultMode();
            SOAPMessageContext smc = (SOAPMessageContext) soapMessageContext;
            SOAPMessage soapMessage = smc.getMessage();
            SOAPPart soapPart = soapMessage.getSOAPPart();
            SOAPEnvelope soapEnvelope = soapPart.getEnvelope();
            SOAPBody soapBody = soapEnvelope.getBody();
            SOAPFault soapFault = soapBody.getFault();

            // ALL mode keeps the detail element, while MSG_ONLY removes it from the fault.
            if (faultMode.equalsIgnoreCase(FLT_MSG_ONLY)) {
                // Delete Stack Trace information
                deteleFaultDetail(soapFault);
            }

            // Create & Set String message
            String faultMessage = getFaultMessage(soapFault.getFaultString());
            // Null here means the fault string had no tagged text. The default comes from the
            // default-message entry, and an absent entry yields an empty fault string.
            if (faultMessage == null) {
                faultMessage = getFaultDefaultString();
            }
            soapFault.setFaultString(faultMessage);

        } catch (SOAPException e) {
            LLog.devon.write(LLogUtils.toDefaultLogForm(this.getClass().getName(), 
                                                        "handleFault(MessageContext context)", 
                                                        "WSV_HDL_007",
                                                        "Couldn't get SOAPBody from the SOAPEnvelope : " + e));
            throw new LRuntimeException("[WSV_HDL_007]Couldn't get SOAPBody from the SOAPEnvelope", e);
        } catch (DevonException e) {
            throw new LRuntimeException(e);
        }
        return true;

    }

    /**
     * This handler does not touch non-fault messages.
     */
    @Override
    public boolean handleMessage(SOAPMessageContext soapMessageContext) {
       return true;

    }

    private String getFaultDefaultString() throws DevonException {
        LConfiguration conf = LConfiguration.getInstance();
        String faultDefaultMessage = conf.getString (handlerRoot + "/default-message", "");
        
        return faultDefaultMessage;
    }

    /**
     * devon-webservice.xml 정보에서 Fault message 등록 정보(Detail 정보 포함 여부)를 읽어 온다
     * <p>
     * 읽어 올 정보가 잘못되면 DevonException 이 발생된다
     * @return java.lang.String faultMode
     * @throws DevonException
     */
    private String getFaultMode() throws DevonException {
        LConfiguration conf = LConfiguration.getInstance();

        // The value is upper-cased but not trimmed. Any value other than ALL or MSG_ONLY, in any
        // letter case, fails with WSV_HDL_017, and so does a missing entry.
        String faultMode = conf.getString(handlerRoot + "/mode", "")
        .toUpperCase();

        if (!faultMode.equalsIgnoreCase(FLT_MSG_ALL) && !faultMode.equalsIgnoreCase(FLT_MSG_ONLY)) {
            LLog.devon.write(LLogUtils.toDefaultLogForm(this.getClass().getName(), 
                                                        "getFaultMode()", 
                                                        "WSV_HDL_017",
                                                        "Wrong configuration: 'mode' is not valid"));
            throw new DevonException("WSV_HDL_017", "Wrong configuration: 'mode' is not valid");
        }
        return faultMode;
    }

    private void deteleFaultDetail(SOAPFault soapFault){
        Detail detail = soapFault.getDetail();
        // A fault without a detail element is left as it is.
        if (detail != null) {
            detail.detachNode();
        }
    }
    
    private String getFaultMessage(String faultMessage) {
        faultMessage = getRealMessage(faultMessage, LSvcException.getMsgTagHeader(), LSvcException.getMsgTagFooter());
        return faultMessage;
    }
    
    /**
     * Returns the text after the first open tag, up to the next close tag, or null if either tag
     * is missing. For example, with open "<m>" and close "</m>", the message "error <m>Bad id</m>
     * at x" gives "Bad id". The close tag is searched for only after the open tag, so a close tag
     * that appears earlier is ignored.
     */
    private String getRealMessage(String message, String open, String close) {
        if (message == null || open == null || close == null) {
            return null;
        }

        int start = message.indexOf(open);
        if (start != -1) {
            int end = message.indexOf(close, start + open.length());
            if (end != -1) {
                return message.substring(start + open.length(), end);
            }
        }
        return null;
    }
}
