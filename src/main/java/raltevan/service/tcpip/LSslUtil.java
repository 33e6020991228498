package raltevan.service.tcpip;

import com.sun.net.ssl.internal.ssl.Provider;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.Security;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class LSslUtil {
	
	public static Socket buildSSLSocket(String host, int port) throws IOException, UnknownHostException {
		// Runs on every call. addProvider adds nothing when a provider with the same name is
		// already installed.
		Security.addProvider(new Provider());
		
		SSLSocketFactory factory = (SSLSocketFactory)SSLSocketFactory.getDefault();
		SSLSocket socket = (SSLSocket)factory.createSocket(host, port);
		// Handshake failures surface here as IOException, before the socket is returned.
		socket.startHandshake();
		
		return socket;
	}

}
