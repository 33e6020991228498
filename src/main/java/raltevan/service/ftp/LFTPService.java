package raltevan.service.ftp;

import devon.core.log.LLog;
import devon.core.log.LLogUtils;

import raltevan.service.tcpip.LSocketUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Client for one FTP control connection. socketConnect sets reader, writer and socket together,
 * and allClose clears them together. Methods return a boolean and leave the server text, or a
 * failure message, in reply.
 */
public class LFTPService {

	private LFTPServiceEntity serviceEntity; // ftpServerEntity
	private BufferedReader reader = null; // for ftp command
	private BufferedWriter writer = null;
	Socket socket = null;
	private String reply = ""; // for ftp server reply

	public LFTPService() {
	} // constructor

	public LFTPService(LFTPServiceEntity serviceEntity) {
		this.serviceEntity = serviceEntity;
	} // constructor

	public LFTPServiceEntity getServiceEntity()
{
		return serviceEntity;
	}

	public void setServiceEntity(LFTPServiceEntity serviceEntity)
{
		this.serviceEntity = serviceEntity;
	}

	public void setReply(String reply)
{
		this.reply = reply;
	}

	public String getReply()
{
		return reply;
	}

	public void setFTPServiceVariable(String userID, String userPassword,
			String serverIP, int retryCount, int intervalTime, String mode,
			Vector asciiFile) {
		serviceEntity.setUserID(userID);
		serviceEntity.setUserPassword(userPassword);
		serviceEntity.setServerIP(serverIP);
		serviceEntity.setRetryCount(retryCount);
		serviceEntity.setIntervalTime(intervalTime);
		serviceEntity.setMode(mode);
		serviceEntity.setAsciiFile(asciiFile);
	}
	
	/**
	 * Sends one command ended by CRLF, as the FTP control connection requires. Returns false
	 * without sending when writer is null (not connected) or when the write throws.
	 */
	public boolean ftpCommand(String cmd)
	{
		boolean result = true;
		try
		{
			if(writer == null)
				result = false;
			else
			{
				writer.write(cmd + "\r\n");
				writer.flush();
			}
		}catch(IOException e)
		{
			System.err.println(LLogUtils.toDefaultLogForm(this.getClass().getName(),"ftpCommand(String cmd)","IOException in LFTPService.ftpCommand() :: " + e.getMessage()));
			result = false;
		}
		return result;
	}

	public boolean executeFtpCommand(String cmd, String replyCode) {
		boolean result = false;
		// && stops at the first failed step, so a reply is read only if the command was sent, and
		// its code must equal replyCode.
		if (ftpCommand(cmd) && getRespond() && expectCode(reply, replyCode)) {
			result = true;
		} else
			result = false;
		return result;
	}
	
	public boolean executeFtpCommand(String cmd)
	{
		boolean result = false;
		// Any well-formed reply counts as success here, whatever its code.
		if(ftpCommand(cmd) && getRespond())
			result = true;
		return result;
	}

	// 받은 서버메시지를 확인한다.
	public boolean checkReply(String respond) {
		// Needs more than three characters with three leading digits, so a bare "220" is rejected
		// and isMultiReply can safely read index 3.
		if (respond.length() > 3) {
			if (Character.isDigit(respond.charAt(0))
					&& Character.isDigit(respond.charAt(1))
					&& Character.isDigit(respond.charAt(2))) {
				return true;
			} else
				return false;
		} else
			return false;
	}

	public String getReplyCode(String respond) {
		// Throws StringIndexOutOfBoundsException below three characters. Failure texts put in
		// reply, such as "IOException!!", give a non-digit prefix that matches no code.
		return respond.substring(0, 3);
	}

	public boolean isMultiReply(String respond) {
		// A hyphen after the code, as in "211-Features", opens a multi-line reply.
		if (respond.charAt(3) == '-')
			return true;
		else
			return false;
	}

	// ftp client가 서버 메시지를 받는다.
	public boolean getRespond()
	{
		// Reads one full reply into reply, joining the lines of a multi-line reply with "\n".
		// Returns false on end of stream, an empty first line, a non-numeric line or an
		// IOException.
		boolean result;
		String tmp = "";
		try
		{
			tmp = reader.readLine();
			if (tmp == null || tmp.length() == 0)
			{
				reply = "Error!! - cannot read InputBufferedStream\n";
				result = false;
			}
			else if (checkReply(tmp)) // ftpserver가 destroyed되었을때에 exception이 발생
			{
				reply = tmp;
				result = true;
				// The closing line, such as "211 End", has a space at index 3, which ends this
				// loop.
				while (isMultiReply(tmp))// 에러메시지가 여러줄일 경우
				{
					String replyCode = getReplyCode(tmp);
					while (true) {
						tmp = reader.readLine();
						if (tmp == null)
							throw new IOException("end of stream in multi-line reply");
						// Lines without a code (empty or short ones too) are kept but skipped before
						// the code check. A line with the same code and a hyphen ends the inner
						// loop, and the outer loop then keeps reading.
						if (checkReply(tmp) && replyCode.equals(getReplyCode(tmp)))
						{
							reply += "\n" + tmp;
							break;
						}
						reply += "\n" + tmp;
					}
				}
			} else
			{
				result = false;
			}
		} catch (IOException e) {
			System.err.println(LLogUtils.toDefaultLogForm(this.getClass().getName(),"getRespond()","IOException in LFTPService.getRespond() :: " + e.getMessage()));
			reply = "IOException!!";
			result = false;
		}
		return result;
	} // end method getRespond

	// ftp server가 보내는 응답메시지가 예상한 메시지인가 확인한다
	public boolean expectCode(String ren, String code) {
		if (code.equals(getReplyCode(ren)))
			return true;
		else
			return false;
	}

	/**
	 * Matches any listed code. For example, RETR_SUCCESS_CODE accepts 226 or 250. An empty array
	 * never matches.
	 */
	public boolean expectCode(String ren, String[] code) {
		String replyCode = getReplyCode(ren);
		for (int i = 0; i < code.length; i++)
			if (code[i].equals(replyCode))
				return true;
		return false;
	}

	public boolean expectCode(String ren, Vector code) {
		String replyCode = getReplyCode(ren);
		for (int i = 0; i < code.size(); i++)
			if (((String) code.get(i)).equals(replyCode))
				return true;
		return false;
	}

	// connect to ftp Server
	public boolean socketConnect(String ip, int port_num)
	{
		boolean result = true;
		try
		{
			socket=LSocketUtil.DoSocketConnect(ip, port_num, serviceEntity.getTimeout());
			if(socket != null)
			{
				reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
				writer = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream()));		
				// Reads the greeting so that later replies pair with their commands. Its code is
				// not checked, so result stays true whatever the greeting says.
				getRespond(); // first server reply
			}
			else
				result = false;
		} catch (SocketException e) 
		{
			System.err.println(LLogUtils.toDefaultLogForm(this.getClass().getName(),"socketConnect(String ip, int port_num)","SocketException in LFTPService.ftpConnect()  :: " + e.getMessage()));
			result = false;
		} catch (UnknownHostException e) 
		{
			System.err.println(LLogUtils.toDefaultLogForm(this.getClass().getName(),"socketConnect(String ip, int port_num)","UnknownHostException in LFTPService.ftpConnect()  :: " + e.getMessage()));
			result = false;
		} catch (IOException e)
		{
			System.err.println(LLogUtils.toDefaultLogForm(this.getClass().getName(),"socketConnect(String ip, int port_num)","IOException in LFTPService.ftpConnect() :: " + e.getMessage()));
			result = false;
		}
		return result;
	} // end method socketConnect

	public boolean isConnect(Socket sok) {
		// Tests only for null, so a closed but non-null socket still counts as connected.
		if (sok == null)
			return false;
		else
			return true;
	}

	//close the socket
	public boolean socketClose( Socket sok)
	{
		boolean result = false;
		try
		{
			sok.close();
			// Clears the control socket field only when the control socket was passed. reader and
			// writer are left as they are.
			if (sok == socket)
				socket = null;
			result = true;
		} catch (Exception e) 
		{
			System.err.println(LLogUtils.toDefaultLogForm(this.getClass().getName(),"socketClose(Socket sok)","Exception in LFTPService.socketClose() :: " + e));
		}
		return result;
	} // end method socketClose()

	//두 소켓 아래의 스트림들을 모두 닫는다.
	public boolean close() {
		boolean result = false;
		try {
			// QUIT is sent only while connected. The streams are closed only on QUIT_SUCCESS_CODE;
			// otherwise everything stays open and false is returned.
			if (socket != null && ftpCommand("QUIT") && getRespond()) // ftp client가 QUIT명령을 내린다.
			{
				if (expectCode(reply, LReplyCode.QUIT_SUCCESS_CODE)) // 응답메시지를 받는다.
				{ // 서버로 부터 정상적인 응답을 받았으면
					result = true; // stream을 close한다.
					allClose();
				}
			}
			else if (socket == null) // 이미 소켓이 닫힌경우
				reply = "  socket is already closed";
		} catch (Exception e) 
		{
			System.err.println(LLogUtils.toDefaultLogForm(this.getClass().getName(),"close()","Exception in LFTPService.close() :: " + e));
		}

		return result;
	} // end method close()

	public void allClose() throws Exception
	{
		// Throws NullPointerException when not connected. Clearing all three fields afterwards
		// makes close report "already closed".
		reader.close();
		writer.close();
		socket.close();
		reader = null;
		writer = null;
		socket = null;
	}

	// user ID와 password를 이용해서 로그인한다.
	public boolean login(String userID, String userPassword)
	{
		boolean result ; 
		String tmp = "";
		// USER must be answered with 331. A server that sends 230 right after USER is treated as a
		// wrong ID.
		if (ftpCommand("USER " + userID) // ftp client는 USER명령을 ftp 서버로 보낸다.
				&& getRespond() // ftp 서버로부터 응답을 받고
				&& expectCode(reply, LReplyCode.PASS_REQUIRED_CODE)) // 응답받은 메시지가 PASS명령을 내리라고 하는 메시지면
		{
			tmp = reply + "\n";
			if (ftpCommand("PASS " + userPassword)
					&& getRespond()
					&& expectCode(reply, LReplyCode.PASS_SUCCESS_CODE)) {
				// The summary keeps both server replies and leaves out the password.
				reply = tmp + reply + "\n  login success [User is " + userID
						+ " , Password is hidden] \n";
				result = true;
			} else {
				// Any failure after USER, including a send or read error, is reported as a wrong
				// password.
				reply = "  --Login Failure :: Wrong User password\n";
				result = false;
			}
		} else {
			reply = "  --Login Failure :: Wrong User ID\n";
			result = false;
		}
		return result;
	} // end method login

	// anonymous 유저로 로그인한다.
	public boolean login(boolean anony) {
		boolean result = false;
		// Tries the entity password first, then "guest". With anony false, nothing is sent and
		// false is returned.
		if (anony) 
		{
			if (!login("anonymous", this.serviceEntity.getUserPassword())) 
			{
				if (!login("anonymous", "guest")) 
				{
					result = false;
				} else
				{
					result = true;
				}
			} else
			{
				result = true;
			}
		}
		if (!result)
		{
			reply = "  --Login Failure :: not anonymous User";
		}
		return result;
	}

	// 입력받은 변수중에 anonymous가 true이면 anonymous접속을 시도한다.
	// anonymous가 false이면, anonymous와 관련한 변수를 제외한 나머지 두변수를
	// 이용하여 로그인한다.
	public boolean login() {
		boolean result = false;
		// Also returns false, with nothing sent and reply unchanged, when anonymous is off and
		// userID is empty.
		if (!serviceEntity.getAnonymous()
				&& !this.serviceEntity.getUserID().equals("")) // anonymous명령이
																// f인경우
			result = login(this.serviceEntity.getUserID(),
					this.serviceEntity.getUserPassword());
		else if (serviceEntity.getAnonymous()) // anonymous명령이 t인경우
		{
			result = login(this.serviceEntity.getAnonymous());
		}
		return result;
	} // end method login

	// Passive 방식으로 데이터 커넥션을 맺는다.
	// Passivemode일때 불린다.
	public Socket getPasvSocket()
	{
		String tmp = "";
		Socket pasvSok = null;
		int i = 0;
		try
		{
			// Makes up to three PASV attempts. Returns null if all fail or if anything throws,
			// including a malformed PASV reply.
			while (i != 3) // PASV 명령을 최대 3번 시도한다.
			{
				if (ftpCommand("PASV") && getRespond() // 서버로부터 reply값을 가져온다.
						&& expectCode(reply, LReplyCode.PASV_SUCCESS_CODE)) // 성공했는가?
				{
					Vector ips = divideServerIP_Port(reply); // ServerIP와 Port추출
					// Only the port, at index 1, is taken from the PASV reply. The host is always
					// the control connection's server.
					String dataHost = socket.getInetAddress().getHostAddress(); // 제어 연결의 서버 주소로 데이터 연결
					pasvSok = LSocketUtil.DoSocketConnect(dataHost, Integer.parseInt((String) (ips.get(1))), serviceEntity.getTimeout()); // connection생성
					break;
				}
				else
					i += 1;
			}
		}
		catch (Exception e) 
		{
			LLog.devon.write(LLogUtils.toDefaultLogForm(this.getClass().getName(),"getPasvSocket()","Exception LFTPService.pasvDTP() :: " + e.getMessage()));
			System.out.println("Exception LFTPService.pasvDTP() :: " + e.getMessage()) ;
		}
		return pasvSok; // 서버와 연결된 소켓을 return
	}

	// PASV 응답에서 서버 IP와 포트를 추출한다.
	public Vector divideServerIP_Port(String respond)
	{
		Vector ret = new Vector();
		/* respond = 227 Entering Passive Mode (203,0,113,10,171,17) */
		StringTokenizer words = new StringTokenizer(respond, " ");
		String last = "";
		while (words.hasMoreTokens())
			last = words.nextToken().trim();
		String address = last.substring(1, last.length() - 1); // 앞뒤 괄호 제거
		StringTokenizer numbers = new StringTokenizer(address, ",");
		Vector tmp = new Vector();
		while (numbers.hasMoreTokens())
			tmp.add(numbers.nextToken().trim());
		int serverPort = 0;
		String serverIP = "";
		if (tmp.size() == 6) 
		{
			// Example: (203,0,113,10,171,17) gives 256*171+17 = 43793 and IP 203.0.113.10.
			serverPort = 256 * Integer.parseInt((String) tmp.get(4)) + Integer.parseInt((String) tmp.get(5));
			for (int i = 0; i < 4; i++)
				serverIP += (String) tmp.get(i) + ".";
			ret.add(serverIP.substring(0, serverIP.length() - 1));
			ret.add(String.valueOf(serverPort));
		}
		return ret;
	}

	public void readData(BufferedInputStream reader, RandomAccessFile out) {
		try
		{
			// Copies in 1024-byte chunks up to end of stream, writing at the file's current
			// position. Neither stream is closed. Errors are only logged, so the caller cannot
			// detect a partial copy.
			byte[] buf = new byte[1024];
			//buffer size default setting(1kbyte)
			int len = 0;
			// read and write only writable size of data
			while ((len = reader.read(buf)) != -1)
			{
				//write and read small size of data
				out.write(buf, 0, len);
			}
		}
		catch (IOException e)
		{
			System.err.println(LLogUtils.toDefaultLogForm(this.getClass().getName(),
					"readData(BufferedInputStream reader, RandomAccessFile out)",
					"Exception in ftpService.readData() :: " + e.getMessage()));
		}
	}

	public void writeData(BufferedOutputStream writer, RandomAccessFile in) 
	{
		try 
		{
			FileChannel fcin = in.getChannel();
			ByteBuffer buf = ByteBuffer.allocate(1024) ;
			byte[] b = null;
			int len = -1;
			// Reads from the channel's current position. The writer is flushed but not closed.
			while ((len = fcin.read(buf)) != -1) 
			{
				buf.flip() ;
				b = buf.array();
				writer.write(b, 0, len);
				// clear resets position to 0, so each read fills the array from index 0 and
				// write(b, 0, len) sends exactly what was read.
				buf.clear() ;
			}
			writer.flush();
		} catch (IOException e)
		{
			System.err.println(LLogUtils.toDefaultLogForm(this.getClass().getName(),
					"writeData(BufferedOutputStream writer, RandomAccessFile in)",
					"Exception in ftpService.writeData() :: " + e.getMessage()));
		}
	}

	public ServerSocket getActiveSocket() 
	{
		ServerSocket acSok = null;
		String serverCmd = "";
		boolean r = false;
		try
		{
			// Port 0 lets the system choose a free port. The socket is returned only if the server
			// accepts PORT.
			acSok = new ServerSocket(0); // 비어 있는 임의의 포트로 연다.
			serverCmd = this.getClientIP_Port(acSok.getLocalPort());
			ftpCommand("PORT " + serverCmd);
			getRespond();
			if (expectCode(reply, LReplyCode.PORT_SUCCESS_CODE))
				r = true;
			// Afterwards, reply starts with the PORT command that was sent.
			reply = "PORT " + serverCmd + "\n" + reply;
		}
		catch (Exception e) 
		{
			System.err.println((LLogUtils.toDefaultLogForm(this.getClass().getName(),"getActiveSocket()","Exception in LFTPService.getActiveSocket() :: " + e.getMessage())));
		}
		if (r)
			return acSok;
		if (acSok != null)
		{
			try
			{
				acSok.close();
			} catch (IOException e)
			{
			}
		}
		return null;
	} // end method getActiveSocket()

	// this method is called only in getActiveSocket method
	public String getClientIP_Port(int port)
	{
		/* address format - 123,123,123,123,123,123 */
		String result = socket.getLocalAddress().getHostAddress().replace('.',',');
		int lowbit = port % 256;
		int highbit = (port - lowbit) / 256;
		result += "," + highbit + "," + lowbit;
		return result;
	}
} // end class LFTPService
