/*
 * Reads mail from an IMAP or POP3 server through JavaMail and turns messages into LData and
 * LMultiData records. Each constructor passes host, credentials, protocol, port and SSL choice to
 * setMailSpec, which builds the Session and an unconnected Store. open then connects the store and
 * opens one folder read-write. The message queries work on that folder until close shuts the
 * folder and then the store. getMessagesForPage and getMesssageContent read headers and bodies,
 * and the getAttachedFile overloads write one attachment into the working directory. The fileIndex
 * field numbers attachments in walk order, so a listing and a later save by index must walk the
 * same message the same way.
 */
package raltevan.service.mail;

import com.sun.mail.imap.IMAPSSLStore;
import com.sun.mail.imap.IMAPStore;
import com.sun.mail.pop3.POP3SSLStore;
import com.sun.mail.pop3.POP3Store;

import devon.core.collection.LData;
import devon.core.collection.LMultiData;
import devon.core.collection.LPagingData;
import devon.core.exception.DevonException;
import devon.core.exception.LExceptionPitcher;

import raltevan.service.paging.util.LPagingUtility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Properties;

import javax.mail.Address;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.URLName;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeUtility;
import javax.mail.search.SearchTerm;

public class LMailReceiver {
	/**
	 * Created by setMailSpec from the protocol properties with no authenticator, because the
	 * credentials travel in the URLName given to the store.
	 */
	private Session session;
	/**
	 * Built but not connected in setMailSpec; open connects it on first use and close disconnects
	 * it.
	 */
	private Store store;
	/**
	 * Null until open runs, so every method that calls folder.isOpen() needs open to have been
	 * called first.
	 */
	private Folder folder;
	/**
	 * Default folder of the store, set by open or lazily by getMessageBoxList.
	 */
	private Folder rootFolder;
	/**
	 * Connection settings kept after setMailSpec; open and getMessageBoxList reuse them as
	 * arguments of their error reports.
	 */
	private String mailHost = "";
	private String mailAuthId = "";
	private String mailAuthPassword = "";
	private String mailPort = "";
	private String mailProtocol = "";
	/**
	 * Selects the SSL store classes and the SSL socket-factory properties; every constructor sets
	 * it explicitly through setMailSpec.
	 */
	private boolean mailSsl = true;

	/**
	 * Running count of attachment parts met during a walk. getAttachedFiles and
	 * getAttachedFile(String, int, Part) on a Message set it back to 0, and both walks increment
	 * it once per attachment part, so the index listed for a file matches the one later passed to
	 * save it.
	 */
	private int fileIndex = 0;

	/**
	 * Uses the protocol's SSL default port, 993 for IMAP and 995 for POP3. The comparison ignores
	 * case, so "IMAP" also works, while a null protocol throws NullPointerException at
	 * equalsIgnoreCase.
	 */
	public LMailReceiver(String host, String username, String password, String protocol) throws DevonException {
		if (protocol.equalsIgnoreCase("imap")) {
			setMailSpec(host, username, password, protocol, "993", true);
		} else if (protocol.equalsIgnoreCase("pop3")) {
			setMailSpec(host, username, password, protocol, "995", true);
		} else {
			// Any other protocol is reported as FRM_MAL_010 before a session or store is made.
			LExceptionPitcher.throwDevonException("FRM_MAL_010", this.getClass(),
					"LMailReceiver()");
		}
	}

	/**
	 * Like the four-argument form, but isSSL also picks the default port: 993 or 143 for IMAP, 995
	 * or 110 for POP3.
	 */
	public LMailReceiver(String host, String username, String password,
			String protocol, boolean isSSL) throws DevonException {
		if (protocol.equalsIgnoreCase("imap")) {
			setMailSpec(host, username, password, protocol, isSSL ? "993" : "143", isSSL);
		} else if (protocol.equalsIgnoreCase("pop3")) {
			setMailSpec(host, username, password, protocol, isSSL ? "995" : "110", isSSL);
		} else {
			LExceptionPitcher.throwDevonException("FRM_MAL_010", this.getClass(),
					"LMailReceiver()");
		}
	}

	/**
	 * Takes an explicit port with SSL on; the protocol is checked only inside setMailSpec. The
	 * port must be a decimal string such as "993", because setMailSpec parses it with
	 * Integer.parseInt and "abc" raises NumberFormatException.
	 */
	public LMailReceiver(String host, String username, String password,
			String protocol, String port) throws DevonException {
		setMailSpec(host, username, password, protocol, port, true);
	}

	/**
	 * Passes port and SSL flag straight through; nothing here checks that the port suits the SSL
	 * choice.
	 */
	public LMailReceiver(String host, String username, String password,
			String protocol, String port, boolean isSSL) throws DevonException {
		setMailSpec(host, username, password, protocol, port, isSSL);
	}

	/**
	 * 메일프로토콜을 체크하여 IMAP / POP3 메일 수신을 위한 세션과 저장소를 설정한다.
	 * 
	 * @param protocol  메일프로토콜
	 * @param port  포트
	 * @param isSSL ssl사용여부	 
	 */
	private void setMailSpec(String host, String username, String password, String protocol, String port, boolean isSSL) throws DevonException {
		// The fields are assigned first because getIMAPProperties and getPOP3Properties read
		// mailSsl and mailPort instead of taking parameters.
		mailHost = host;
		mailAuthId = username;
		mailAuthPassword = password;
		mailPort = port;
		mailProtocol = protocol;
		mailSsl = isSSL;

		// The protocol is tested twice, once for the properties and once for the store class; both
		// tests ignore case, so they pick the same branch.
		Properties props = null;
		if (mailProtocol.equalsIgnoreCase("imap")) {
			props = this.getIMAPProperties();
		} else if (mailProtocol.equalsIgnoreCase("pop3")) {
			props = this.getPOP3Properties();
		} else {
			LExceptionPitcher.throwDevonException("FRM_MAL_010", this.getClass(),
					"open()");
		}

		// Session.getInstance gives a new session for this receiver rather than the shared default
		// session, so these properties stay local to this object.
		session = Session.getInstance(props, null);
		// Host, port, user and password go into the URLName with an empty file part; the later
		// no-argument store.connect() takes its connection data from here.
		URLName urlName = new URLName(mailProtocol, mailHost, Integer
				.parseInt(mailPort), "", mailAuthId, mailAuthPassword);
		// With SSL the store is IMAPSSLStore or POP3SSLStore, which read the imaps and pop3s
		// property prefixes; the plain stores read the imap and pop3 prefixes.
		if (mailProtocol.equalsIgnoreCase("imap")) {
			if (mailSsl) {
				store = new IMAPSSLStore(session, urlName);
			} else {
				store = new IMAPStore(session, urlName);
			}
		} else if (mailProtocol.equalsIgnoreCase("pop3")) {
			if (mailSsl) {
				store = new POP3SSLStore(session, urlName);
			} else {
				store = new POP3Store(session, urlName);
			}
		} else {
			LExceptionPitcher.throwDevonException("FRM_MAL_010", this.getClass(),
					"setMailSpec()");
		}

	}

	/**
	 * 지정된 메시지박스를 연다.
	 * 
	 * @param msgBox
	 *            메시지박스
	 */
	public void open(String msgBox) throws DevonException {
		// Connects only when the store is not connected yet, so open can be called again to switch
		// folders on the same connection.
		try {
			if (store != null && !store.isConnected())
				store.connect();
			// The root folder is refreshed on each open so getMessageBoxList lists from the
			// current connection.
			rootFolder = store.getDefaultFolder();
			// An earlier folder is closed with expunge set to true, so messages marked deleted in
			// it are removed before the next folder opens.
			if (folder != null && folder.isOpen())
				folder.close(true);
			// msgBox is looked up under the default folder, e.g. "INBOX"; a POP3 store offers only
			// INBOX.
			folder = store.getDefaultFolder().getFolder(msgBox);
			// Read-write mode lets flag changes and the expunge in close(true) reach the server.
			folder.open(Folder.READ_WRITE);
		} catch (MessagingException e) {
			// The password slot of the error arguments carries a fixed mask instead of the stored
			// password.
			LExceptionPitcher.throwDevonException(
					"FRM_MAL_013",
					new String[] { mailProtocol,
							mailHost, mailAuthId,
							"****", mailPort }, this.getClass(),
					"open()", e);
		}
	}

	/**
	 * Reads mailSsl and mailPort, which setMailSpec assigns before calling it.
	 */
	private Properties getIMAPProperties() {
		Properties props = new Properties();
		// Plain IMAP gets no socket factory. With SSL the store chosen in setMailSpec (imaps)
		// opens an SSL socket itself, and fallback false keeps it from retrying on a plain one;
		// the server's certificate must name the host.
		if (mailSsl) {
			props.setProperty("mail.imaps.socketFactory.class",
					"javax.net.ssl.SSLSocketFactory");
			props.setProperty("mail.imaps.socketFactory.fallback", "false");
			props.setProperty("mail.imap.ssl.checkserveridentity", "true");
		}
		// The port is also carried by the URLName, which the store uses when it connects.
		props.setProperty("mail.imap.port", String.valueOf(mailPort));
		props.setProperty("mail.imap.socketFactory.port", String
				.valueOf(mailPort));

		return props;
	}

	/**
	 * POP3 counterpart of getIMAPProperties with the pop3s and pop3 prefixes: with SSL the socket
	 * factory is the platform SSLSocketFactory and falling back to a plain socket is off.
	 */
	private Properties getPOP3Properties() {
		Properties props = new Properties();
		if (mailSsl) {
			props.setProperty("mail.pop3s.socketFactory.class",
					"javax.net.ssl.SSLSocketFactory");
			props.setProperty("mail.pop3s.socketFactory.fallback", "false");
			props.setProperty("mail.pop3.ssl.checkserveridentity", "true");
		}
		props.setProperty("mail.pop3.port", String.valueOf(mailPort));
		props.setProperty("mail.pop3.socketFactory.port", String
				.valueOf(mailPort));

		return props;
	}

	/**
	 * 오픈한 메시지박스를 닫는다.
	 * 
	 */
	public void close() throws DevonException {
		// The folder is closed first, with expunge, and then the store; a folder that was never
		// opened is skipped.
		if (folder != null && folder.isOpen()) {
			try {
				folder.close(true);
			} catch (MessagingException e) {
				// If the folder close fails, the store is still closed before FRM_MAL_014 is
				// raised, and a failure of that store close is dropped so the folder error is the
				// one reported.
				try {
					if (store != null && store.isConnected())
						store.close();
				} catch (MessagingException ignored) {
				}
				LExceptionPitcher.throwDevonException("FRM_MAL_014",
						this.getClass(), "close()", e);
			}
		}
		// Runs whether or not a folder was open.
		if (store != null && store.isConnected()) {
			try {
				store.close();
			} catch (MessagingException e) {
				LExceptionPitcher.throwDevonException("FRM_MAL_015",
						this.getClass(), "close()");
			}
		}
	}

	/**
	 * 지정된 메시지 번호에 해당하는 메시지를 검색해서 반환한다.
	 * 
	 * @param msgNo
	 *            메시지 번호
	 * @return Message
	 */
	public Message getMessage(int msgNo) throws DevonException {
		// msgNo is the folder's 1-based message number, e.g. 1 for the oldest message.
		Message msg = null;

		// Guard shared by the query methods: a folder that was opened and later closed gives
		// FRM_MAL_011.
		if (!folder.isOpen()) {
			LExceptionPitcher.throwDevonException("FRM_MAL_011",
					this.getClass(), "getMessage(int msgNo)");
		}

		try {
			msg = folder.getMessage(msgNo);
		} catch (MessagingException e) {
			LExceptionPitcher.throwDevonException("FRM_MAL_016",
					this.getClass(), "getMessage(int msgNo)", e);
		}
		return msg;
	}

	/**
	 * 오픈된 메시지박스에 있는 모든 메시지를 반환한다.
	 * 
	 * @return Message[]
	 */
	public Message[] getAllMessages() throws DevonException {
		// Messages come back in folder order, numbers 1 to the message count; an empty folder
		// gives an empty array.
		Message[] msgs = null;

		if (!folder.isOpen()) {
			LExceptionPitcher.throwDevonException("FRM_MAL_011",
					this.getClass(), "getAllMessages()");
		}
		try {
			msgs = folder.getMessages();
		} catch (MessagingException e) {
			LExceptionPitcher.throwDevonException("FRM_MAL_016",
					this.getClass(), "getAllMessages()", e);
		}
		return msgs;
	}

	/**
	 * 오픈된 메시지박스에 있는 최신 메시지를 요청한 개수만큼만 반환한다.
	 * 
	 * @param count
	 *            요청한 개수
	 * @return Message[]
	 */
	public Message[] getRecentMessages(int count) throws DevonException {
		// Returns the newest count messages, newest first; count is expected to be at most the
		// message count, since the range starts at size - count + 1.
		Message[] tempMsgs = null;
		Message[] msgs = null;

		if (!folder.isOpen()) {
			LExceptionPitcher.throwDevonException("FRM_MAL_011",
					this.getClass(), "getRecentMessages(int count)");
		}

		int[] msgnums;

		try {
			int size = folder.getMessageCount();
			
			// With 50 messages and count 3 this fetches numbers 48 to 50.
			tempMsgs = folder.getMessages((size - count + 1),size);
			msgnums = new int[count];

			// The loop reverses them, so msgnums becomes 50, 49, 48 and the newest message comes
			// first.
			for (int i = 0; i < count; i++) {
				msgnums[i] = tempMsgs[(count - (i + 1))].getMessageNumber();
			}
			// Fetching by the reversed number list returns the messages in that same order.
			msgs = folder.getMessages(msgnums);

		} catch (MessagingException e) {
			LExceptionPitcher.throwDevonException("FRM_MAL_016",
					this.getClass(), "getRecentMessages(int count)", e);
		}
		return msgs;
	}

	/**
	 * 오픈된 메시지박스의 총 메시지개수를 반환한다.
	 * 
	 * @return int
	 */
	public int getMessageCount() throws DevonException {
		// getMessagesForPage uses this as the row count when no search term is given.
		int msgCount = 0;

		if (!folder.isOpen()) {
			LExceptionPitcher.throwDevonException("FRM_MAL_011",
					this.getClass(), "getMessageCount()");
		}
		try {
			msgCount = folder.getMessageCount();
		} catch (MessagingException e) {
			LExceptionPitcher.throwDevonException("FRM_MAL_016",
					this.getClass(), "getMessageCount()", e);
		}
		return msgCount;
	}

	/**
	 * 오픈된 메시지박스의 새 메시지개수를 반환한다.
	 * 
	 * @return int
	 */
	public int getNewMessageCount() throws DevonException {
		// Delegates to Folder.getNewMessageCount, which counts messages flagged as recent.
		int msgCount = 0;

		if (!folder.isOpen()) {
			LExceptionPitcher.throwDevonException("FRM_MAL_011",
					this.getClass(), "getNewMessageCount()");
		}

		try {
			msgCount = folder.getNewMessageCount();
		} catch (MessagingException e) {
			LExceptionPitcher.throwDevonException("FRM_MAL_016",
					this.getClass(), "getNewMessageCount()", e);
		}
		return msgCount;
	}

	/**
	 * 오픈된 메시지박스의 읽지 않은 메시지개수를 반환한다.
	 * 
	 * @return int
	 */
	public int getUnreadMessageCount() throws DevonException {
		// Delegates to Folder.getUnreadMessageCount, which counts messages without the SEEN flag.
		int msgCount = 0;

		if (!folder.isOpen()) {
			LExceptionPitcher.throwDevonException("FRM_MAL_011",
					this.getClass(), "getUnreadMessageCount()");
		}
		try {
			msgCount = folder.getUnreadMessageCount();
		} catch (MessagingException e) {
			LExceptionPitcher.throwDevonException("FRM_MAL_016",
					this.getClass(), "getUnreadMessageCount()", e);
		}
		return msgCount;
	}

	/**
	 * 오픈된 메시지박스를 반환한다.
	 * 
	 * @return Folder
	 */
	public Folder getFolder() throws DevonException {
		// Hands out the live folder, so callers see every later change made by open and close.
		if (!folder.isOpen()) {
			LExceptionPitcher.throwDevonException("FRM_MAL_011",
					this.getClass(), "getFolder()");
		}
		return folder;
	}

	/**
	 * 메시지박스명의 리스트를 반환한다.
	 * 
	 * @return String[]
	 */
	public String[] getMessageBoxList() throws DevonException {
		// Lists only the direct children of the root folder by full name; null comes back when the
		// root cannot hold folders.
		String[] msgBoxList = null;

		try {
			// Without an earlier open, the root folder is read here from the store, which must
			// already be connected.
			if (rootFolder == null) {
				if (store != null && !store.isConnected())
					LExceptionPitcher.throwDevonException("FRM_MAL_012",
							this.getClass(), "getMessageBoxList()");
				rootFolder = store.getDefaultFolder();
			}

			if ((rootFolder.getType() & Folder.HOLDS_FOLDERS) != 0) {
				// The pattern "%" matches one level below the root, while "*" would descend
				// through all levels.
				Folder[] folder = rootFolder.list("%");
				msgBoxList = new String[folder.length];
				for (int i = 0; i < folder.length; i++)
					msgBoxList[i] = folder[i].getFullName();
			} else {
				return msgBoxList;
			}

		} catch (MessagingException e) {
			LExceptionPitcher.throwDevonException(
					"FRM_MAL_013",
					new String[] { mailProtocol,
							mailHost, mailAuthId,
							"****", mailPort }, this.getClass(),
					"getMessageBoxList()", e);
		}
		return msgBoxList;
	}

	/**
	 * 오픈된 메시지저장소를 반환한다.
	 * 
	 * @return Store
	 */
	public Store getStore() throws DevonException {
		// The constructors never connect, so open must run before this returns the store.
		if (!store.isConnected()) {
			LExceptionPitcher.throwDevonException("FRM_MAL_012",
					this.getClass(), "getUnreadMessageCount()");
		}
		return store;
	}

	/**
	 * 페이지 처리된 메일정보를 조회한다.
	 * 
	 * @param input
	 *            페이징파라미터
	 * @param pagingSpec
	 *            페이징 전략
	 * @param searchTerm
	 *            조회조건(주소, 제목, 받는사람 등)
	 * @return 페이징처리된 메일정보
	 */
	public LMultiData getMessagesForPage(LData input, String pagingSpec, SearchTerm searchTerm)
			throws DevonException {
        // Builds one page of message summaries, newest first, with rows counted from the newest
        // message. The paging utility supplies row size, first row and last row from input and
        // pagingSpec.
        LPagingData pagingData = LPagingUtility.initializePagingData(input, pagingSpec);

		Message[] msgs = null;
		// Scratch record: rows holds the total, FIRST_ROW and LAST_ROW the page bounds, with
		// LAST_ROW clipped to the total.
		LData pagingParameter = new LData();
		pagingParameter.setInt("devonRowSize", pagingData.getRowSize());
		pagingParameter.setInt("FIRST_ROW", pagingData.getTargetRow());
		pagingParameter.setInt("LAST_ROW", pagingData.getLastRow());
		try {
			if (searchTerm != null) {
				Message[] tmpMsgs = null;
				// With no hits on the first page, LAST_ROW becomes 0 and msgSize is 0 - 1 + 1 = 0,
				// so the page is empty.
				tmpMsgs = folder.search(searchTerm);
				pagingParameter.setInt("rows", tmpMsgs.length);

				int msgSize = 0;
				// Search results are in ascending order and the page is cut from their tail. With
				// 25 hits and a row size of 10, page 1 (last row 10) takes indexes 15 to 24, and
				// page 3 (rows 21 to 30) sets LAST_ROW to 25 and takes 25 - 21 + 1 = 5 messages,
				// indexes 0 to 4.
				if (pagingParameter.getInt("rows") > pagingData.getLastRow()) {
					pagingParameter.setInt("LAST_ROW", pagingData.getLastRow());
					msgSize = pagingParameter.getInt("devonRowSize");
				} else {
					pagingParameter.setInt("LAST_ROW", pagingParameter.getInt("rows"));
					msgSize = pagingParameter.getInt("LAST_ROW") - pagingParameter.getInt("FIRST_ROW") + 1;
				}
				msgs = new Message[msgSize];

				for (int inx = 0; inx < msgSize; inx++) {
					msgs[inx] = tmpMsgs[pagingParameter.getInt("rows")
									- pagingParameter.getInt("LAST_ROW") + inx];
				}
			} else {
				// Without a search, the page is a range of message numbers counted from the end.
				// With 95 messages and rows 11 to 20, the fetch covers numbers 95 - 20 + 1 = 76 to
				// 95 - 11 + 1 = 85.
				pagingParameter.setInt("rows", this.getMessageCount());

				if (pagingParameter.getInt("rows") > pagingData.getLastRow()) {
					pagingParameter.setInt("LAST_ROW", pagingData.getLastRow());
				} else {
					pagingParameter.setInt("LAST_ROW", pagingParameter.getInt("rows"));
				}

				msgs = folder.getMessages((pagingParameter.getInt("rows") - pagingParameter.getInt("LAST_ROW") + 1),
						(pagingParameter.getInt("rows") - pagingParameter.getInt("FIRST_ROW") + 1));
			}

			// Each summary field is appended as a column with one entry per message, in output
			// order.
			LPagingData indexingPagingData = new LPagingData();

			String fromName = null;
			String fromAddress = null;
			Address[] address = null;
			String subject = null;

			// Both branches leave msgs oldest first, so the loop reads it from the end to emit the
			// newest message first.
			for (int inx = 0; inx < msgs.length; inx++) {
				// Cleared on every pass so a message without a From header does not inherit the
				// previous sender.
				fromName = null;
				fromAddress = null;
				if ((address = msgs[msgs.length - (inx + 1)].getFrom()) != null) {
					// The runtime array type decides: an InternetAddress array gives name and
					// address separately from its first entry, and any other array puts the first
					// address's string form in both.
					if (address instanceof InternetAddress[]) {
						fromName = ((InternetAddress) address[0]).getPersonal();
						fromAddress = ((InternetAddress) address[0]).getAddress();
						try {
							// A missing name becomes an empty string. A name whose header form has
							// no encoded words ("=?") is re-read from its ISO-8859-1 bytes in the
							// default charset, which turns raw 8-bit header bytes read as Latin-1
							// back into text.
							fromName = fromName == null ? "" : address[0].toString().indexOf("=?") != -1 ? fromName : new String(fromName.getBytes("8859_1"));
						} catch (UnsupportedEncodingException e) {
							LExceptionPitcher.throwDevonException("FRM_MAL_016",
									this.getClass(),
									"getMessagesForPage(LData input, String pagingSpec, SearchTerm searchTerm)", e);
						}
					} else {
						fromName = address[0].toString();
						fromAddress = address[0].toString();
					}
				}
				try {
					// MimeUtility.decodeText turns any remaining encoded words into text; a sender
					// that stayed null adds empty strings.
					if (fromName != null && fromAddress != null) {
						String decodedName = MimeUtility.decodeText(fromName);
						String decodedAddress = MimeUtility.decodeText(fromAddress);
						indexingPagingData.addString("fromName", decodedName);
						indexingPagingData.addString("fromAddress", decodedAddress);
					} else {
						indexingPagingData.addString("fromName", "");
						indexingPagingData.addString("fromAddress", "");
					}

				} catch (Exception ex) {
					// A decode failure keeps the undecoded name and address, so each column still
					// gets one entry for this message.
					ex.printStackTrace();
					indexingPagingData.addString("fromName", fromName);
					indexingPagingData.addString("fromAddress", fromAddress);
				}
				// A subject with encoded words, or with no Subject header, goes through
				// getSubject, which decodes it; a raw 8-bit subject is re-read from ISO-8859-1
				// bytes.
				String[] subjectHeader = msgs[msgs.length - (inx + 1)].getHeader("subject");
				if (subjectHeader == null || subjectHeader[0].indexOf("=?") != -1) {
					subject = msgs[msgs.length - (inx + 1)].getSubject();
				} else {
					try {
						subject = new String(msgs[msgs.length - (inx + 1)].getSubject().getBytes("8859_1"));
					} catch (UnsupportedEncodingException e) {
						LExceptionPitcher.throwDevonException("FRM_MAL_016",
								this.getClass(),
								"getMessagesForPage(LData input, String pagingSpec, SearchTerm searchTerm)", e);
					}
				}
				indexingPagingData.addString("subject", subject);
				// msgNo is the number that getMessage takes later.
				indexingPagingData.add("sentDate", msgs[msgs.length - (inx + 1)].getSentDate());
				indexingPagingData.add("receivedDate", msgs[msgs.length - (inx + 1)].getReceivedDate());
				indexingPagingData.addInt("msgNo", msgs[msgs.length - (inx + 1)].getMessageNumber());
				indexingPagingData.add("flags", msgs[msgs.length - (inx + 1)].getFlags());
			}
			// The collected columns become the page's data, and setRows records the total, the
			// match count when a search term was given.
			pagingData = LPagingUtility.changePagingData(indexingPagingData, pagingData);
			pagingData.setRows(pagingParameter.getInt("rows"));
		} catch (MessagingException e) {
			LExceptionPitcher.throwDevonException("FRM_MAL_016",
					this.getClass(),
					"getMessagesForPage(LData input, String pagingSpec, SearchTerm searchTerm)", e);
		}
		return pagingData;
	}

	// 한 메시지에서 기본 정보와 내용만 가져온다.
	public LData getMesssageContent(Message msg) throws DevonException {
		// Fills one record per message, with the recipient lists nested under "recipients" and the
		// body and attachment trees under "content" and "files".
		LData result = new LData();
		LMultiData recipients = new LMultiData();
		try {
			Address[] address = null;
			// Each address is rendered with toString. A form without encoded words is re-read from
			// ISO-8859-1 bytes before decodeText, as in getMessagesForPage, and "from" ends up
			// holding the first From address.
			if ((address = msg.getFrom()) != null) {
				for (int j = 0; j < address.length; j++) {
					result
							.setString(
									"from",
									MimeUtility
											.decodeText(address[0]
													.toString()
													.indexOf("=?") != -1 ? address[0]
													.toString()
													: new String(address[0]
															.toString()
															.getBytes("8859_1"))));
				}
			}
			// To, Cc and Bcc go into one LMultiData under separate keys, one entry per address in
			// header order; an absent header adds nothing.
			if ((address = msg.getRecipients(Message.RecipientType.TO)) != null) {
				for (int j = 0; j < address.length; j++) {
					recipients
							.addString(
									"to",
									MimeUtility
											.decodeText(address[j]
													.toString()
													.indexOf("=?") != -1 ? address[j]
													.toString()
													: new String(address[j]
															.toString()
															.getBytes("8859_1"))));
				}
			}
			if ((address = msg.getRecipients(Message.RecipientType.CC)) != null) {
				for (int j = 0; j < address.length; j++) {
					recipients
							.addString(
									"cc",
									MimeUtility
											.decodeText(address[j]
													.toString()
													.indexOf("=?") != -1 ? address[j]
													.toString()
													: new String(address[j]
															.toString()
															.getBytes("8859_1"))));
				}
			}
			if ((address = msg.getRecipients(Message.RecipientType.BCC)) != null) {
				for (int j = 0; j < address.length; j++) {
					recipients
							.addString(
									"bcc",
									MimeUtility
											.decodeText(address[j]
													.toString()
													.indexOf("=?") != -1 ? address[j]
													.toString()
													: new String(address[j]
															.toString()
															.getBytes("8859_1"))));
				}
			}
			result.set("recipients", recipients);
			String[] subjectHeader = msg.getHeader("subject");
			String subject = null;
			// A failure of the ISO-8859-1 re-read here is caught by the general catch below and
			// reported as FRM_MAL_016.
			if (subjectHeader == null || subjectHeader[0].indexOf("=?") != -1) {
				subject = msg.getSubject();
			} else {
				subject = new String(msg.getSubject().getBytes("8859_1"));
			}
			result.setString("subject", subject);
			result.set("sentDate", msg.getSentDate());
			result.set("receivedDate", msg.getReceivedDate());
			result.setString("contentType", msg.getContentType());
			result.setInt("msgNo", msg.getMessageNumber());
			result.set("flags", msg.getFlags());
			result.set("content", this.getContent(msg));
			// Listing the attachments also resets fileIndex to 0.
			result.set("files", this.getAttachedFiles(msg));
		} catch (MessagingException e) {
			LExceptionPitcher.throwDevonException("FRM_MAL_016",
					this.getClass(), "getMesssageContent(Message msg)", e);
		} catch (Exception e) {
			// Any other failure, including decode and IO errors from the content and attachment
			// walks, is reported with the same code FRM_MAL_016.
			LExceptionPitcher.throwDevonException("FRM_MAL_016",
					this.getClass(), "getMesssageContent(Message msg)", e);
		}
		return result;
	}

	// 메일 메시지를  가져온다.
	private LMultiData getContent(Part part) throws Exception {
		// Walks the part tree depth first. A text part without a file name adds its body and
		// content type, and a multipart adds one nested record per child, so the result mirrors
		// the MIME nesting. Stream content or a named text part adds an empty record.
		LMultiData content = new LMultiData();
		Object obj = part.getContent();
		if (obj instanceof String && part.getFileName() == null) {
			content.addString("contentBody", (String) obj);
			content.addString("contentType", part.getContentType());
		} else if (obj instanceof Multipart) {
			Multipart mpt = (Multipart) obj;

			for (int i = 0, count = mpt.getCount(); i < count; i++) {
				content.addLMultiData(this.getContent(mpt.getBodyPart(i)));
			}
		}
		return content;
	}

	// 첨부된 파일의 리스트를 가져온다.
	private LMultiData getAttachedFiles(Part part) throws Exception {
		// Wraps the recursive walk, which numbers attachments starting from the current fileIndex.
		LMultiData mData = null;
		mData = this.getAttachedFile(part);
		fileIndex = 0;
		return mData;
	}

	/**
	 * A part counts as an attachment when its content is a stream or it has a file name, and it
	 * has no Content-ID header; parts with a Content-ID are left to the content-id overload. Each
	 * attachment takes the next fileIndex, e.g. two attached files in one multipart get 0 and 1.
	 */
	private LMultiData getAttachedFile(Part part) throws Exception {
		LMultiData file = new LMultiData();
		Object obj = part.getContent();
		if ((obj instanceof InputStream || part.getFileName() != null)
				&& part.getHeader("Content-ID") == null) {
			file.addString("fileName", MimeUtility.decodeText(part.getFileName()));
			file.addInt("fileIndex", fileIndex++);

		} else if (obj instanceof Multipart) {
			// Children are visited in order, and the nested records keep the MIME structure.
			Multipart mpt = (Multipart) obj;

			for (int i = 0, count = mpt.getCount(); i < count; i++) {
				file.addLMultiData(this.getAttachedFile(mpt.getBodyPart(i)));
			}
		}
		return file;
	}

	/**
	 * Saves the attachment whose decoded name and position both match. A call on the message
	 * starts this.fileIndex at 0; this method advances it for every attachment part it walks.
	 */
	public File getAttachedFile(String fileName, int fileIndex, Part part)
			throws DevonException {
		File file = null;
		// Only the outermost call receives the Message, so the counter restarts once per save
		// while nested parts keep counting.
		if (part instanceof Message)
			this.fileIndex = 0;

		try {
			Object obj = part.getContent();
			// Same attachment test as the listing walk, so both walks number the same parts.
			if ((obj instanceof InputStream || part.getFileName() != null)
					&& part.getHeader("Content-ID") == null) {
				// Both name and index must match. With two attachments named a.txt at indexes 0
				// and 2, asking for a.txt with index 2 skips the first and saves the second.
				if (fileName.equals(MimeUtility.decodeText(part.getFileName()))
						&& fileIndex == this.fileIndex) {
					file = toLocalFile(fileName);
					InputStream ins = null;
					FileOutputStream fout = null;
					try {
						// A String body is read back as the part's own bytes, so its charset is kept.
						if (obj instanceof String) {
							ins = part.getInputStream();
						} else {
							ins = (InputStream) obj;
						}
						// Copies one byte at a time until read returns -1; the finally block
						// closes the output stream first, then the input.
						fout = new FileOutputStream(file);
						int c;
						while ((c = ins.read()) != -1) {
							fout.write(c);
						}
					} catch (IOException e) {
						LExceptionPitcher.throwDevonException("FRM_MAL_016",
								this.getClass(),
								"getAttachedFile(String fileName, int fileIndex, Part p)",
								e);
					} finally {
						if (fout != null)
							fout.close();
						if (ins != null)
							ins.close();
					}
				}
				// Runs for every attachment part, matched or not, which keeps the numbering
				// aligned with the listing.
				this.fileIndex++;
			} else if (obj instanceof Multipart) {
				Multipart mpt = (Multipart) obj;

				// Children are tried in order and the loop stops at the first one that produced an
				// existing file; otherwise a later child would overwrite file with null.
				for (int i = 0, count = mpt.getCount(); i < count; i++) {
					file = this.getAttachedFile(fileName, fileIndex, mpt
							.getBodyPart(i));
					if (file != null && file.isFile()) {
						break;
					}
				}
			}
		} catch (IOException e) {
			// Failures of the walk itself, including closing the streams in finally, are reported
			// as FRM_MAL_016.
			LExceptionPitcher.throwDevonException("FRM_MAL_016",
					this.getClass(),
					"getAttachedFile(String fileName, int fileIndex, Part p)",
					e);
		} catch (MessagingException e) {
			LExceptionPitcher.throwDevonException("FRM_MAL_016",
					this.getClass(),
					"getAttachedFile(String fileName, int fileIndex, Part p)",
					e);
		}

		return file;
	}

	// 첨부파일명에서 경로를 제외한 파일명만으로 저장할 파일을 만든다.
	private File toLocalFile(String name) {
		// Only the last path element is kept, e.g. "dir/sub/a.txt" becomes "a.txt". The file is
		// created relative to the working directory; a name already taken gets a numeric prefix.
		String base = new File(name).getName();
		File file = new File(base);
		// If a.txt exists the name becomes 1_a.txt, then 2_a.txt, and so on; nothing is created
		// until the FileOutputStream opens the chosen file.
		for (int i = 1; file.exists(); i++)
			file = new File(i + "_" + base);
		return file;
	}

	/**
	 * Finds an inline part whose first Content-ID value contains contentId, so "abc" matches
	 * "<abc@host>". The saved name is the decoded file name, or contentId when the part has none.
	 * fileIndex is never touched, so this does not disturb the numbering used by the other
	 * overload.
	 */
	public File getAttachedFile(String contentId, Part part)
			throws DevonException {
		File file = null;

		try {
			Object obj = part.getContent();
			if ((obj instanceof InputStream || part.getFileName() != null)
					&& part.getHeader("Content-ID") != null) {
				if ((part.getHeader("Content-ID")[0]).indexOf(contentId) != -1) {
					file = toLocalFile(part.getFileName() != null ? MimeUtility.decodeText(part.getFileName()) : contentId);

					InputStream ins = null;
					FileOutputStream fout = null;
					try {
						if (obj instanceof String) {
							ins = part.getInputStream();
						} else {
							ins = (InputStream) obj;
						}

						fout = new FileOutputStream(file);

						int c;
						while ((c = ins.read()) != -1) {
							fout.write(c);
						}
					} catch (IOException e) {
						LExceptionPitcher.throwDevonException("FRM_MAL_016",
								this.getClass(),
								"getAttachedFile(String ContentId, Part p)", e);
					} finally {
						if (fout != null)
							fout.close();
						if (ins != null)
							ins.close();
					}
				}
			} else if (obj instanceof Multipart) {
				Multipart mpt = (Multipart) obj;

				// As in the other overload, the search stops at the first child that yields a
				// saved file.
				for (int i = 0, count = mpt.getCount(); i < count; i++) {
					file = this.getAttachedFile(contentId, mpt.getBodyPart(i));
					if (file != null && file.isFile()) {
						break;
					}
				}
			}
		} catch (IOException e) {
			LExceptionPitcher.throwDevonException("FRM_MAL_016",
					this.getClass(), "getAttachedFile(String ContentId, Part p)",
					e);
		} catch (MessagingException e) {
			LExceptionPitcher.throwDevonException("FRM_MAL_016",
					this.getClass(), "getAttachedFile(String ContentId, Part p)",
					e);
		}

		return file;
	}
}
