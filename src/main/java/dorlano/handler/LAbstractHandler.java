/*
 * Base for the JAX-WS SOAP handlers below. getDefaultConf takes the service name from the WSDL
 * service QName in the message context. It then reads this handler's spec from configuration
 * (falling back to "default") and builds handlerRoot, which subclasses prefix to their own
 * configuration keys. Subclasses must call getDefaultConf before reading handlerRoot. The lookup
 * runs only while serviceName is empty, so after the first success the same values are kept.
 */
package dorlano.handler;

import devon.core.config.LConfiguration;
import devon.core.exception.DevonException;
import devon.core.log.LLog;
import devon.core.log.LLogUtils;
import devon.core.util.LNullUtils;

import java.util.Set;

import javax.xml.namespace.QName;
import javax.xml.ws.handler.MessageContext;
import javax.xml.ws.handler.soap.SOAPHandler;
import javax.xml.ws.handler.soap.SOAPMessageContext;

public abstract class LAbstractHandler implements SOAPHandler<SOAPMessageContext> {
	
	protected String handlerRoot = null;

	protected String serviceName = null;

	protected String handlerSpec = null;

	private static final String SERVICE_PATH = "/devon/webservice/services/service<";

	private static final String HANDLER_PATH = "/devon/webservice/handlers/";
	
	private SOAPMessageContext context;

	protected void getDefaultConf(SOAPMessageContext soapMsgCont,
			String handlerName) throws DevonException {
		// try to find service name if serviceName is not specified
		if (LNullUtils.isNone(serviceName)) {
			this.context = soapMsgCont;
			QName qname = (QName) soapMsgCont
					.get(MessageContext.WSDL_SERVICE);
			serviceName = qname.getLocalPart();
			if (serviceName == null || serviceName.length() < 1) {
				LLog.devon.write(LLogUtils.toDefaultLogForm(getClass().getName(), "init(HandlerInfo handlerInfo)", "WSV_HDL_009", "Service name is not specified."));
				throw new DevonException("WSV_HDL_009", "Service name is not specified.");
			}
			// Example: service "Order" and handler "attachment-handler" give
			// "/devon/webservice/services/service<Order>/attachment-handler". If that key is
			// absent, handlerRoot becomes
			// "/devon/webservice/handlers/attachment-handler<default>".
			String servicePath = SERVICE_PATH + serviceName + ">/" + handlerName;
			handlerSpec = LConfiguration.getInstance().getString(servicePath,
					"default");
			handlerRoot = HANDLER_PATH + handlerName + "<" + handlerSpec + ">";
		}
	}
	
	public Set<QName> getHeaders() {
		return null;
	}

	public void close(MessageContext mc) {
	}

	public abstract boolean handleFault(SOAPMessageContext messageContext);

	public abstract boolean handleMessage(SOAPMessageContext messageContext);

}
