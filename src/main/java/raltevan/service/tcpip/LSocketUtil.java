package raltevan.service.tcpip;

import devon.core.log.LLogUtils;

import java.net.ServerSocket;
import java.net.Socket;
import java.util.Hashtable;

public class LSocketUtil {
		
	//The client requests a definite time-out when it opens a socket connection with the server.
	//To do this, use code similar to the following
	public static Socket DoSocketConnect(String host, int port, int timeOut) {
		Socket returnSocket;
		final Hashtable sharedMap = new Hashtable();
				
		final LSocketConnectThread sct = new LSocketConnectThread(sharedMap, host, port);

		try {
			sct.start();
			// timeOut is in seconds, so 5 waits 5000 ms. A value of 0 makes join wait until the
			// connect attempt ends.
			sct.join(timeOut * 1000 );
		} catch (Exception e) {
			if (e instanceof InterruptedException) {
				Thread.currentThread().interrupt();
			}
		}

		// Null when the connect failed or had not finished within the wait.
		returnSocket = (Socket) sharedMap.get("conSocket");
		
		if (returnSocket == null) {
			sct.interrupt();
			Thread closer = new Thread() {
				public void run() {
					try {
						sct.join();
						Socket late = (Socket) sharedMap.get("conSocket");
						if (late != null) {
							late.close();
						}
					} catch (Exception e) {
					}
				}
			};
			closer.setDaemon(true);
			closer.start();
		}
		
		return returnSocket;

	}
	
	//If the server calls ServerSocket.accept and no client is requesting a connection, 
	//the server blocks indefinitely until a request arrives. To prevent the server from blocking 
	//forever, the Java application can set a time-out to tell the server how long to wait.
	public static Socket DoSocketAccept(ServerSocket svrSocket, int timeOut) {
		Socket returnSocket = null;
		try {
			// Seconds, so 3 gives 3000 ms, and 0 blocks indefinitely. The time-out stays set on
			// svrSocket for later accepts.
			svrSocket.setSoTimeout(timeOut * 1000);
			returnSocket = svrSocket.accept();
		} catch (Exception e) {
			System.err.println(LLogUtils.toDefaultLogForm("LSocketUtil", "DoSocketAccept(ServerSocket svrSocket, int timeOut)", 
								"Cannot listens for a connection : " + e));
			
			if (returnSocket != null) {
				try {
					returnSocket.close();
					returnSocket = null;
				} catch (Exception i) {
					System.err.println(LLogUtils.toDefaultLogForm("LSocketUtil", "DoSocketAccept(ServerSocket svrSocket, int timeOut)", 
										"Socket closing error : " + i));
				}
			}
		}

		// Null on time-out or any other accept failure.
		return returnSocket;
	}	
}
