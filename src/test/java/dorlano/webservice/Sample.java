package dorlano.webservice;

import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;

/**
 * Port type of the tests' SOAP services (EchoService, FileService, ZipService).
 */
@WebService(name = "Sample", targetNamespace = SampleImpl.NS)
public interface Sample {

	/** @return "echo:" + text */
	String echo(@WebParam(name = "text") String text);

	/** throws an LSvcException (code given) or, for a null code, a plain runtime exception */
	String fail(@WebParam(name = "code") String code);

	/** @return the savedFileName that the attachment handler left in the message context */
	String upload(@WebParam(name = "note") String note);

	/** @return an attachFile element naming a file that the attachment handler attaches */
	@WebResult(name = "attachFile")
	AttachFile download(@WebParam(name = "fileName") String fileName);

	/**
	 * @return the files found (and then deleted) in the zip receive directory's subdirectory
	 *         (customer picks the domain directory of the request's zip)
	 */
	String unpacked(@WebParam(name = "customer") String customer, @WebParam(name = "directory") String directory);
}
