package dorlano.webservice;

import java.net.URL;

import javax.xml.namespace.QName;
import javax.xml.ws.Service;

/**
 * The service-class of the configured services: LAutoConsumer builds it with (WSDL, QName) and
 * calls getSamplePort.
 */
public class SampleClient extends Service {

	public SampleClient(URL wsdlLocation, QName serviceName) {
		super(wsdlLocation, serviceName);
	}

	public Sample getSamplePort() {
		return getPort(Sample.class);
	}
}
