/*
 * Decrypts incoming SOAP envelopes and encrypts outgoing ones, depending on a configured mode.
 * Each call to handleMessage first runs init, which reloads the handler settings for the context,
 * looks up the cipher algorithm and key for the service, and reads the mode. The message direction
 * then picks decryption or encryption of the envelope through LSoapCryptoUtil. Configuration and
 * SOAP failures are rethrown as LRuntimeException, and both handler callbacks return true so the
 * chain continues.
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
import javax.xml.ws.handler.soap.SOAPMessageContext;

/**
 * The <code>LCryptoProviderHandler</code> class is a soap handler for devon<br>
 * 요청 SOAP Message 복호화 및 응답 SOAP Message 암호화를 수행한다.
 */
public class LCryptoProviderHandler extends LAbstractHandler {
    
    /**
     * 암호화 알고리즘
     */
    private LAbstractAlgorithm algorithm = null;
    
    /**
     * 암호화 키
     */
    private byte[] key = null;
    
    /**
     * 암호화 설정
     */
    private String cryptoMode = null;
    
    private static final String REQUEST_ONLY = "REQUEST_ONLY";

    private static final String RESPONSE_ONLY = "RESPONSE_ONLY";

    private static final String BOTH = "BOTH";
    
    private static final String HANDLER_NAME = "crypto-handler";
    
    /**
     * Runs on every message, so the algorithm, key and mode fields hold the values for the service
     * of the context being handled; a DevonException from any lookup becomes an LRuntimeException
     * that stops processing.
     */
    private void init(SOAPMessageContext context) {
        try {
            //초기화
            super.getDefaultConf(context, HANDLER_NAME);
            
            // This line reads the inherited serviceName, so getDefaultConf above has to run first;
            // the algorithm and the key are both looked up per service.
            this.algorithm = LSoapCryptoUtil.getCipherAlgorithm(serviceName);
            this.key = LSoapCryptoUtil.getKey(serviceName);
                        
            this.cryptoMode = getCryptoMode();
            
        } catch (DevonException e) {
            //Exception가 발생하면 죽어야 한다.
            throw new LRuntimeException(e);
        }
    }

    /**
     * Faults pass through untouched, and returning true lets the rest of the chain handle them.
     */
    @Override
    public boolean handleFault(SOAPMessageContext soapMessageContext) {
        return true;
    }

    @Override
    public boolean handleMessage(SOAPMessageContext soapMessageContext) {
        //초기화
        this.init(soapMessageContext);
        
        // True for a response leaving this endpoint and false for an incoming request. Requests
        // are decrypted only in REQUEST_ONLY or BOTH mode, and responses are encrypted only in
        // RESPONSE_ONLY or BOTH mode.
        Boolean outbound = (Boolean) soapMessageContext.get (SOAPMessageContext.MESSAGE_OUTBOUND_PROPERTY);
        if (!outbound) {
            try {
                if (REQUEST_ONLY.equals(cryptoMode) || BOTH.equals(cryptoMode)) {
                    
                    SOAPMessageContext soapMsgCtx = (SOAPMessageContext)soapMessageContext;
                    SOAPMessage soapMsg = soapMsgCtx.getMessage();
                    SOAPPart soapPart = soapMsg.getSOAPPart();
                    SOAPEnvelope soapEnvelope = soapPart.getEnvelope();
                    LSoapCryptoUtil.decryptRequest (soapEnvelope, algorithm, key);
                }
            } catch (SOAPException e) {
                // A SOAP failure while reaching or transforming the envelope is logged under
                // WSV_HDL_020 and then rethrown unchecked.
                LLog.devon.write(LLogUtils.toDefaultLogForm(this.getClass().getName(), "handleRequest(MessageContext msgCtx)", 
                                    "WSV_HDL_020", "handleRequest failed : " + e));
                throw new LRuntimeException("[WSV_HDL_020]handleRequest failed", e);
            } catch (DevonException e) {
                throw new LRuntimeException(e);
            }
        } else {
            if (outbound) {
                try {
                    if (RESPONSE_ONLY.equals(cryptoMode) || BOTH.equals(cryptoMode)) {
                        SOAPMessageContext soapMsgCtx = (SOAPMessageContext)soapMessageContext;
                        SOAPMessage soapMsg = soapMsgCtx.getMessage();
                        SOAPPart soapPart = soapMsg.getSOAPPart();
                        SOAPEnvelope soapEnvelope = soapPart.getEnvelope();
                        // Encrypts the outgoing envelope in place, using the algorithm and key
                        // fields that also serve to decrypt requests for this service.
                        LSoapCryptoUtil.encryptRequest (soapEnvelope, algorithm, key);
                    }
                } catch (SOAPException e) {
                    LLog.devon.write(LLogUtils.toDefaultLogForm(this.getClass().getName(), "handleResponse(MessageContext msgCtx)", 
                                    "WSV_HDL_021", "handleResponse failed : " + e));
                    throw new LRuntimeException("[WSV_HDL_021]handleResponse failed", e);
                } catch (DevonException e) {
                    throw new LRuntimeException(e);
                }                
            }
        }            
        
        return true;
    }

    /**
     * devon-webservice.xml 정보에서 SOAP Message 암호화여부 등록 정보(모든 SOAP Message , 요청 SOAP Message , 응답 SOAP Message)를
     * 읽어 온다
     * <p>
     * 읽어 올 정보를 잘못등록 하면 DevonException 이 발생된다
     * @return java.lang.String cryptoMode
     * @throws DevonException 설정 정보가 올바르지 않은 경우
     */
    private String getCryptoMode() throws DevonException {
        //Default
        String cryptoMode = "";
        // The value is trimmed and upper-cased, so " both " becomes "BOTH". A missing entry
        // defaults to the empty string and is rejected with WSV_HDL_013, like any value outside
        // the three modes.
        cryptoMode = LConfiguration.getInstance().getString(handlerRoot + "/mode", "").trim().toUpperCase();
        if (cryptoMode.equals("") || (!REQUEST_ONLY.equals(cryptoMode) && !RESPONSE_ONLY.equals(cryptoMode) && !BOTH.equals(cryptoMode))) {
            LLog.devon.write(LLogUtils.toDefaultLogForm(this.getClass().getName(), 
                                                        "getAttachmode()", 
                                                        "WSV_HDL_013", 
                                                        "Wrong configuration: 'mode' is not valid"));
            throw new DevonException("WSV_HDL_013","Wrong configuration: 'mode' is not valid"); 
        }
        return cryptoMode;
    }
}
