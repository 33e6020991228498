/*
 * Shared string constants for mail access: the names of JavaMail session properties, the default
 * SSL ports for IMAP and POP3, the two protocol names, and the names of the fields of a mail
 * message.
 */
package raltevan.service.mail;

public class LMailConstants {
	/**
	 * Fully qualified name of the JDK's default SSL socket factory, suited as a value for the
	 * socketFactory.class keys below.
	 */
	public static final String SSL_FACTORY = "javax.net.ssl.SSLSocketFactory";
	public static final String MAIL_IMAP_SOCKETFACTORY_CLASS = "mail.imap.socketFactory.class";
	public static final String MAIL_IMAP_SOCKETFACTORY_FALLBACK = "mail.imap.socketFactory.fallback";
	public static final String MAIL_IMAP_PORT = "mail.imap.port";
	public static final String MAIL_IMAP_SOCKETFACTORY_PORT = "mail.imap.socketFactory.port";
	/**
	 * 993 is the well-known port for IMAP over SSL, held as a string like the other values.
	 */
	public static final String IMAP_DEFAULT_PORT = "993";
	
	public static final String MAIL_POP3_SOCKETFACTORY_CLASS = "mail.pop3.socketFactory.class";
	public static final String MAIL_POP3_SOCKETFACTORY_FALLBACK = "mail.pop3.socketFactory.fallback";
	public static final String MAIL_POP3_PORT = "mail.pop3.port";
	public static final String MAIL_POP3_SOCKETFACTORY_PORT = "mail.pop3.socketFactory.port";	
	/**
	 * 995 is the well-known port for POP3 over SSL.
	 */
	public static final String POP3_DEFAULT_PORT = "995";
	
	public static final boolean DEFAULT_SSL = true;
	public static final String IMAP = "imap";
	public static final String POP3 = "pop3";
	/**
	 * The names from here on label parts of a mail message, such as headers, dates, message
	 * number, flags, body and attachments.
	 */
	public static final String SUBJECT = "subject";
	public static final String FROM = "from"; 
	public static final String FROM_NAME = "fromName";
	public static final String FROM_ADDRESS = "fromAddress"; 
	public static final String TO = "to";
	public static final String CC = "cc";
	public static final String BCC = "bcc";
	public static final String RECIPIENTS = "recipients"; 
	public static final String SENT_DATE = "sentDate";
	public static final String RECEIVED_DATE = "receivedDate";
	public static final String CONTENT_TYPE = "contentType";
	public static final String MSG_NO = "msgNo"; 
	public static final String FLAGS = "flags";
	public static final String CONTENT = "content";
	public static final String FILES = "files";
	public static final String FILE_NAME = "fileName";
	public static final String FILE_INDEX = "fileIndex";
	public static final String CONTENT_BODY = "contentBody";
}
