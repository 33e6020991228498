/*
 * Opens a TLS client socket with the JVM default SSLSocketFactory, turns on HTTPS-style host name
 * checking and completes the handshake before returning it.
 */
package raltevan.service.tcpip;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class LSslUtil {
	
	public static Socket buildSSLSocket(String host, int port) throws IOException, UnknownHostException {
		SSLSocketFactory factory = (SSLSocketFactory)SSLSocketFactory.getDefault();
		SSLSocket socket = (SSLSocket)factory.createSocket(host, port);
		try {
			SSLParameters params = socket.getSSLParameters();
			params.setEndpointIdentificationAlgorithm("HTTPS");
			socket.setSSLParameters(params);
			socket.startHandshake();
		} catch (IOException | RuntimeException e) {
			try {
				socket.close();
			} catch (IOException closeEx) {
				e.addSuppressed(closeEx);
			}
			throw e;
		}
		
		return socket;
	}

}
