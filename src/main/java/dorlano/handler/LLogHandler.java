/*
 * Writes incoming, outgoing and fault SOAP messages to a log, shaped by the handler configuration.
 * Each callback first runs init, which reloads the mode, server name, encoding, write mode and
 * unicode flag into shared fields. generateLog then frames the text produced by
 * getSOAPPartAsString, which serializes the whole message, only its header or only its body.
 * handleMessage logs requests or responses depending on the mode, while handleFault logs every
 * fault. Output goes to the logger named by the spec entry, or to the webservice logger when spec
 * is empty.
 */
package dorlano.handler;

import devon.core.config.LConfiguration;
import devon.core.exception.DevonException;
import devon.core.exception.LRuntimeException;
import devon.core.log.LLog;
import devon.core.log.LLogUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringWriter;

import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPHeader;
import javax.xml.soap.SOAPMessage;
import javax.xml.soap.SOAPPart;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.ws.handler.soap.SOAPMessageContext;

import org.w3c.dom.Node;

/**
 * The <code>LLogHandler</code> class is a soap web serivce handler<br>
 * 요청, 응답, Fault SOAP Message 를 로그로 남긴다.
 */
public class LLogHandler extends LAbstractHandler {

    private static final String IN_MESSAGE_PREFIX = "IN_SOAP_MESSAGE";

    private static final String OUT_MESSAGE_PREFIX = "OUT_SOAP_MESSAGE";

    private static final String FAULT_MESSAGE_PREFIX = "FAULT_SOAP_MESSAGE";

    /**
     * This field and the ones below are overwritten by init at the start of each callback, so they
     * describe the configuration for the message being logged.
     */
    private String logMode = null;
    
    /**
     * Server name from the environment configuration; the values WEBLOGIC and JEUS change how
     * messages are serialized.
     */
    private String wasName = null;
    
    /**
     * Charset used to decode the serialized message bytes; an empty value means the platform
     * default.
     */
    private String encodingType = null;

    /**
     * ALL, HEADER or BODY, in any letter case; any other value makes getSOAPPartAsString fail.
     */
    private String writeMode = null;
    
    /**
     * When true, decimal character references in the logged text are turned back into characters.
     */
    private boolean unicode = false;

    private static final String REQUEST_ONLY = "REQUEST_ONLY";

    private static final String RESPONSE_ONLY = "RESPONSE_ONLY";

    private static final String BOTH = "BOTH";
    
    private static final String HANDLER_NAME = "log-handler";
    
    /**
     * The environment entries are read from absolute paths, while mode, write and unicode are read
     * under the inherited handlerRoot, so getDefaultConf runs first.
     */
    protected void init(SOAPMessageContext context) {
        
        try {
            //초기화
            super.getDefaultConf(context, HANDLER_NAME);
            
            this.logMode = getLogMode();
            this.wasName = LConfiguration.getInstance().getString("/devon/webservice/environment/name", "").trim();
            this.encodingType = LConfiguration.getInstance().getString("/devon/webservice/environment/encoding-type", "").trim();
            this.writeMode = LConfiguration.getInstance().getString(handlerRoot + "/write", "").trim();
            this.unicode = LConfiguration.getInstance().getBoolean(handlerRoot + "/unicode", false);
        } catch (DevonException e) {
            //Exception가 발생하면 죽어야 한다.
            throw new LRuntimeException(e);
        }
    }    

    @Override
    public boolean handleMessage(SOAPMessageContext messageContext) {
        //초기화
        this.init(messageContext);
        
        // Outbound marks a response leaving this endpoint and inbound marks a request. Each is
        // logged only when the mode includes its direction, so REQUEST_ONLY skips responses and
        // RESPONSE_ONLY skips requests.
        Boolean outbound = (Boolean) messageContext.get (SOAPMessageContext.MESSAGE_OUTBOUND_PROPERTY);
        String logMessage = "";
        
        try {
            LConfiguration conf = LConfiguration.getInstance();
            // An empty spec sends the text through println on the webservice logger; otherwise the
            // logger with that name receives it through write.
            String logSpec = conf.getString(handlerRoot + "/spec", "");
            
            if (outbound == true && (RESPONSE_ONLY.equals(this.logMode) || BOTH.equals(this.logMode))) {
                logMessage = generateLog(OUT_MESSAGE_PREFIX, messageContext);
                
                // logging
                if ("".equals(logSpec)) {
                    LLog.getLogger ("webservice").println(logMessage);
                } else {
                    LLog.getLogger(logSpec).write(logMessage);
                }
            } else if (outbound == false && (REQUEST_ONLY.equals(this.logMode) || BOTH.equals(this.logMode))) {
                logMessage = generateLog(IN_MESSAGE_PREFIX, messageContext);
                
                // logging
                if ("".equals(logSpec)) {
                    LLog.getLogger ("webservice").println(logMessage);
                } else {
                    LLog.getLogger(logSpec).write(logMessage);
                }
            }
        } catch (DevonException e) {
            throw new LRuntimeException(e);
        }        
 
        return true;
    }

    /**
     * Faults are logged whatever the mode, with the FAULT_SOAP_MESSAGE prefix.
     */
    @Override
    public boolean handleFault(SOAPMessageContext messageContext) {
        //초기화
        this.init(messageContext);
        
        try {
            String logMessage = this.generateLog(FAULT_MESSAGE_PREFIX, messageContext);
            LConfiguration conf = LConfiguration.getInstance();
            String logSpec = conf.getString(handlerRoot + "/spec", "");
            if ("".equals(logSpec)) {
                LLog.getLogger ("webservice").println(logMessage);
            } else {
                LLog.getLogger(logSpec).write(logMessage);
            }
        } catch (DevonException e) {
            throw new LRuntimeException(e);
        }
        return true;
    }

    /**
     * SOAPMessage를 String 형태로 변환 하는 작업 , 로그형태로 변환 .
     * <p>
     * Messsage type에 맞게 메세지 형태를 생성해준다
     * @param messagePrefix 메세지 앞에 들어갈 접두사.
     * @param messageContext
     * @return java.lang.String logMessage
     * @throws DevonException
     */
    private String generateLog(String messagePrefix, SOAPMessageContext messageContext) throws DevonException {
        // Wraps the serialized text between two dashed lines, after a line naming the message
        // type, such as " - [Message Type : IN_SOAP_MESSAGE]".
        String message = getSOAPPartAsString(messageContext);
        String logMessage = "--------------------------------------------------\n - [Message Type : " + messagePrefix + "]\n" + message + "\n"
                            + "--------------------------------------------------\n";
        return logMessage;
    }

    /**
     * SOAPMessage를 String 형태로 변환 하는 작업 , devon-webservice.xml 의 로그 설정을 읽어들이고 그에 따라
     * SOAPMessage의 형태를 결정한다
     * <p>
     * 읽어 올 정보를 잘못등록 하면 DevonException 이 발생된다
     * @param messageContext /
     * @return java.lang.String soapMessage return an empty string if there's no soapMessage (no exception is thrown) useful for debug.
     * @throws DevonException
     */
    private String getSOAPPartAsString(SOAPMessageContext messageContext) throws DevonException {
        String soapMessage = null;
        try {
            SOAPMessage message = messageContext.getMessage();
            // The write mode is compared upper-cased, so "all" and "All" also select this branch,
            // which logs the whole message.
            if ("ALL".equals(this.writeMode.toUpperCase())) {
                // A null message is logged as an empty string instead of failing.
                if (message == null) {
                    soapMessage = null;
                } else if ("WEBLOGIC".equals(this.wasName.toUpperCase())) {
                    // On WebLogic the message's own toString is used in place of writeTo.
                    soapMessage = message.toString();
                } else {
                    // writeTo produces bytes, which are decoded with the configured encoding. An
                    // unknown encoding name raises an IOException, which is reported as
                    // WSV_HDL_024.
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    message.writeTo(bos);
                    
                    // get the encoding type
                    if ("".equals(this.encodingType)) {
                        soapMessage = bos.toString();
                    } else {
                        soapMessage = bos.toString(this.encodingType);
                    }
                }
            } else if ("HEADER".equals(this.writeMode.toUpperCase())) {
                // On JEUS only ALL is supported, so a warning line is logged in place of the
                // header or body.
                if ("JEUS".equals(this.wasName.toUpperCase())) {
                    soapMessage = "!!!Warning!!! Jeus only have 'all' value in '" + HANDLER_NAME + "' of devon-webservice.xml";
                } else {
                    SOAPPart soapPart = message.getSOAPPart();
                    SOAPEnvelope soapEnvelope = soapPart.getEnvelope();
                    SOAPHeader soapHeader = soapEnvelope.getHeader();
                    // A message without a header is logged as an empty string.
                    if (soapHeader == null) {
                        soapMessage = null;
                    } else {
                        soapMessage = toXml(soapHeader);
                    }
                }
            } else if ("BODY".equals(this.writeMode.toUpperCase())) {
                if ("JEUS".equals(this.wasName.toUpperCase())) {
                    soapMessage = "!!!Warning!!! Jeus only have 'all' value in '" + HANDLER_NAME + "' of devon-webservice.xml";
                } else {
                    SOAPPart soapPart = message.getSOAPPart();
                    SOAPEnvelope soapEnvelope = soapPart.getEnvelope();
                    SOAPBody soapBody = soapEnvelope.getBody();
                    if (soapBody == null) {
                        soapMessage = null;
                    } else {
                        soapMessage = toXml(soapBody);
                    }
                }
            } else {
                // Any write mode other than ALL, HEADER or BODY, including an empty entry, is
                // logged and rejected with WSV_HDL_023.
                LLog.devon.println(LLogUtils.toDefaultLogForm(this.getClass().getName(), 
                                                              "getSOAPPartAsString(SOAPMessageContext messageContext)", 
                                                              "WSV_HDL_023",
                                                              "Log Handler Mode is incorrectly registered in devon-webservice.xml"));
                throw new DevonException("WSV_HDL_023","Log Handler Mode is incorrectly registered in devon-webservice.xml");
            }
            
            // Null results become empty. Otherwise a line break is inserted before every "<", so
            // each tag starts its own line; for example, "<a><b/></a>" gets a break before each of
            // its three tags.
            if (soapMessage == null) {
                soapMessage = "";
            } else {
                soapMessage = soapMessage.replaceAll("<", "\n<") ;
            }
            
            // Turns decimal references such as "&#65;" back into characters.
            if (this.unicode) {
                soapMessage = readUnicode(soapMessage);
            }
            
            return soapMessage;
        } catch (SOAPException e) {
            // SOAP failures and I/O failures are both logged and rethrown as the same WSV_HDL_024
            // error, with the cause kept.
            LLog.devon.println(LLogUtils.toDefaultLogForm(this.getClass().getName(), 
                                                          "getSOAPPartAsString(SOAPMessageContext messageContext)", 
                                                          "WSV_HDL_024",
                                                          "changing SOAPEnvelop object to xml string failed : " + e));
            throw new DevonException("WSV_HDL_024","changing SOAPEnvelop object to xml string failed : " + e, e);
        } catch (IOException e) {
            LLog.devon.println(LLogUtils.toDefaultLogForm(this.getClass().getName(), 
                                                          "getSOAPPartAsString(SOAPMessageContext messageContext)", 
                                                          "WSV_HDL_024",
                                                          "changing SOAPEnvelop object to xml string failed : " + e));
            throw new DevonException("WSV_HDL_024","changing SOAPEnvelop object to xml string failed : " + e, e);
        }

    }

    /**
     * Serializes a header or body element (its toString gives only an object id).
     */
    private String toXml(Node node) throws DevonException {
        try {
            StringWriter writer = new StringWriter();
            // A new transformer is built on each call. Omitting the XML declaration leaves only
            // the element markup in the log.
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            transformer.transform(new DOMSource(node), new StreamResult(writer));
            return writer.toString();
        } catch (TransformerException e) {
            throw new DevonException("WSV_HDL_024","changing SOAPEnvelop object to xml string failed : " + e, e);
        }
    }

    /**
     * devon-webservice.xml 정보에서 SOAP Message 로그여부 등록 정보(모든 SOAP Message , 요청 SOAP Message , 응답 SOAP Message)를
     * 읽어 온다
     * <p>
     * 읽어 올 정보를 잘못등록 하면 DevonException 이 발생된다
     * @return java.lang.String logMode
     * @throws DevonException 설정 정보가 올바르지 않은 경우
     */
    private String getLogMode() throws DevonException {
        //Default
        String logMode = "";
        // The value is trimmed and upper-cased. Anything outside REQUEST_ONLY, RESPONSE_ONLY and
        // BOTH, the empty value included, fails with WSV_HDL_013.
        logMode = LConfiguration.getInstance().getString(handlerRoot + "/mode", "").trim().toUpperCase();
        if (logMode.equals("") || (!REQUEST_ONLY.equals(logMode) && !RESPONSE_ONLY.equals(logMode) && !BOTH.equals(logMode))) {
            LLog.devon.write(LLogUtils.toDefaultLogForm(this.getClass().getName(), 
                                                        "getAttachmode()", 
                                                        "WSV_HDL_013", 
                                                        "Wrong configuration: 'mode' is not valid"));
            throw new DevonException("WSV_HDL_013","Wrong configuration: 'mode' is not valid"); 
        }
        return logMode;
    }
    
    /**
     * 유니코드를 문자로 변환한다
     * @param str 변환할 문자열
     * @return 변환된 문자열
     */
    private String readUnicode(String str) {
        // Splitting on "&#" leaves each reference at the start of a part. For example, "x&#65;y"
        // becomes "x" and "65;y", and the result is "xAy".
        String[] part = str.split("&#");
        // u holds the decoded character for the current part, and idx holds the position of that
        // part's first semicolon.
        int idx = 0;
        String u = "";
        StringBuffer strBuffer = new StringBuffer();
        
        // Every part after the first began right after an "&#" in the input; parts without a
        // usable reference are appended as they are.
        for(int i=0; i < part.length; i++) {
        	idx = part[i].indexOf(";");
        	// At least one character must come before the semicolon, so "&#;" produces no
        	// conversion and the part ";" is appended.
        	if(idx > 0 ) {        		
        		try {
					// Non-numeric text such as "x41" makes parseInt fail, and a value beyond the
					// Unicode range, such as 9999999, makes Character.toChars throw. In either
					// case the part is appended without conversion.
					u = new String(Character.toChars(Integer.parseInt(part[i].substring(0, idx))));
				} catch (NumberFormatException e) {
					strBuffer.append(part[i]);
					continue;
				} catch (Exception e) {
					strBuffer.append(part[i]);
					continue;
				}
        
				// Only the text up to the first semicolon is replaced, so the part "66;z" becomes
				// "Bz".
				part[i] = u + part[i].substring(idx+1);        				
        	} 
        	strBuffer.append(part[i]);
        }
        
        return strBuffer.toString();
    }    
}
