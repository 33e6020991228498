/*
 * Background thread that opens a plain TCP socket to host and port and publishes it in a shared
 * Hashtable under "conSocket". A caller can join it with a timeout and then pick the socket up
 * from the map.
 */
package raltevan.service.tcpip;

import devon.core.log.LLogUtils;

import java.net.Socket;
import java.util.Hashtable;

public class LSocketConnectThread extends Thread {
	private Socket conSocket;      
	private Hashtable sharedMap;
	private String host;
	private int port;

	public LSocketConnectThread(Hashtable map, String hos, int por) {		
		sharedMap = map;
		host = hos;
		port = por;
	}

	public void run() {
		try {
			// This blocks until the socket connects or fails. On failure nothing is put in the
			// map, so the caller finds no entry.
			conSocket = new Socket(host, port);		
			sharedMap.put("conSocket", conSocket);
		} catch(Exception ex) {
			System.err.println(LLogUtils.toDefaultLogForm(this.getClass().getName(), "run()", 
								"Error opening socket : " + ex));
			if (conSocket != null) {
				try {
					sharedMap.remove("conSocket");
					conSocket.close();
					conSocket = null;
				} catch (Exception e) {
					System.err.println(LLogUtils.toDefaultLogForm(this.getClass().getName(), "run()",
										"Socket closing error : " + e));
				}
			}
		}
	}
}
