/*
 * Implements the Sample port for the tests; the three nested classes differ only in service name
 * and all take the provider handler chain from handlers.xml. echo and download answer from their
 * arguments alone. upload returns what the attachment handler left in the message context, and
 * fail throws so that fault mapping can be checked. unpacked lists and deletes the files unpacked
 * under the zip receive directory.
 */
package dorlano.webservice;

import devon.core.DevOnHome;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.annotation.Resource;
import javax.jws.HandlerChain;
import javax.jws.WebService;
import javax.xml.ws.WebServiceContext;

/**
 * The tests' service code; the nested classes publish it under the three configured service names,
 * each with the provider handler chain of handlers.xml.
 */
public class SampleImpl implements Sample {

	static final String NS = "http://webservice.dorlano/";

	/**
	 * Injected by the JAX-WS runtime into each published instance; upload needs it to read the
	 * message context.
	 */
	@Resource
	private WebServiceContext context;

	public String echo(String text) {
		return "echo:" + text;
	}

	public String fail(String code) {
		if (code == null) {
			throw new IllegalStateException("database is down");
		}
		// The tests expect this call to throw; the return after it only satisfies the compiler.
		dorlano.LExceptionPitcher.throwSvcException(code, getClass(), "fail(String code)");
		return null;
	}

	public String upload(String note) {
		return (String) context.getMessageContext().get("savedFileName");
	}

	public AttachFile download(String fileName) {
		AttachFile file = new AttachFile();
		file.setFileName(fileName);
		return file;
	}

	public String unpacked(String customer, String directory) {
		// Only directory picks the subdirectory here; customer is not read.
		File dir = new File(DevOnHome.getHome(), "webservice/zip/receive/" + directory);
		List<String> names = new ArrayList<String>();
		collect(dir, "", names);
		// Sorting makes the result independent of file system order, e.g. a.txt before sub/b.txt.
		Collections.sort(names);
		return String.join(",", names);
	}

	private void collect(File dir, String prefix, List<String> names) {
		File[] files = dir.listFiles();
		// listFiles returns null for a missing directory, so an absent directory yields an empty
		// result.
		for (int i = 0; files != null && i < files.length; i++) {
			if (files[i].isDirectory()) {
				collect(files[i], prefix + files[i].getName() + "/", names);
			} else {
				names.add(prefix + files[i].getName());
			}
			// Each entry is deleted after it is listed, and a directory only after its contents,
			// so the directory is empty by then.
			files[i].delete();
		}
	}

	@WebService(serviceName = "EchoService", portName = "SamplePort", targetNamespace = NS,
			endpointInterface = "dorlano.webservice.Sample")
	@HandlerChain(file = "handlers.xml")
	public static class Echo extends SampleImpl {
	}

	@WebService(serviceName = "FileService", portName = "SamplePort", targetNamespace = NS,
			endpointInterface = "dorlano.webservice.Sample")
	@HandlerChain(file = "handlers.xml")
	public static class Files extends SampleImpl {
	}

	@WebService(serviceName = "ZipService", portName = "SamplePort", targetNamespace = NS,
			endpointInterface = "dorlano.webservice.Sample")
	@HandlerChain(file = "handlers.xml")
	public static class Zip extends SampleImpl {
	}
}
