package raltevan.service.ftp;

import devon.core.DevOnHome;
import devon.core.config.LConfiguration;
import devon.core.exception.DevonException;
import devon.core.exception.LExceptionPitcher;
import devon.core.util.LClassUtils;
import devon.core.util.LNullUtils;
import devon.core.util.crypto.LAbstractAlgorithm;
import devon.core.util.crypto.LEncryptManager;
import devon.core.util.crypto.LKeyFileManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketException;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPClientConfig;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.commons.net.ftp.FTPSClient;
import org.apache.commons.net.io.CopyStreamListener;
import org.apache.commons.net.io.Util;

/**
 * <p>Title       : FTP Client</p>
 * <p>Description : FTP 기본 client로 FTPClient 객체를 사용한다.</p>
 */
public class LFTPClient {	
	/**
	 * The client is created on the first call to getInstance(), and every method works on this
	 * single instance.
	 */
	private FTPClient client = null;
	
	private String host = "";
	private String username = "anonymous";
	private String password = "";
	/**
	 * This is set only by connect(), and only when cryptoRef is given.
	 */
	private String decPassword;
	private String cryptoRef;
    
	private int port = 21;
	private String remoteHome = "";
	private String localHome = "";
    
	/**
	 * Milliseconds. It is applied as the socket read timeout after connecting.
	 */
	private int openTimeout = 10000;
	/**
	 * Milliseconds. It is applied before the connection is opened.
	 */
	private int connectTimeout = 5000;    
	/**
	 * Only "active", in any case, selects active mode; every other value, including null, selects
	 * passive mode.
	 */
	private String connectMode = "passive";
	private boolean autodetectUTF8 = false;
	private boolean isSSL = false;
    
	/**
	 * The operating system, language and date fields below are used only when this is true.
	 */
	private boolean useConfigure = false;
	private String operatingSystem = "unix";  //unix|vms|windows|os/2|os/400|as/400|mvs|type:l8|netware
	private String serverLanguage = "ko";     //ko, en, ...
	private String defaultDate = "d MMM yyyy";
	private String recentDate = "d MMM HH:mm";
    
	/**
	 * This is a class name. When set, transfers go through a stream copy that reports to a new
	 * listener instance on each call.
	 */
	private String progressListener;
	
	/**
	 * Keys are built as PROP_BASE + spec + suffix, e.g. spec "default" with PROP_HOST gives
	 * "/devon/framework/ftp/spec<default>/host".
	 */
	private static final String PROP_BASE = "/devon/framework/ftp/spec<";
    private static final String PROP_HOST = ">/host";
    private static final String PROP_USER_NAME = ">/username";
    private static final String PROP_PASSWORD = ">/password";
    private static final String PROP_CRYPTO_REF = ">/crypto-ref";
    private static final String PROP_PORT = ">/port";
    private static final String PROP_REMOTE_HOME = ">/remote-home";
    private static final String PROP_LOCAL_HOME = ">/local-home";
    private static final String PROP_OPEN_TIMEOUT = ">/open-timeout";
    private static final String PROP_CONNECT_TIMEOUT = ">/connect-timeout";    
    private static final String PROP_CONNECT_MODE = ">/connect-mode";
    private static final String PROP_AUTODETECT_UTF8 = ">/autodetect-UTF8";
    private static final String PROP_FTPS = ">/ftps";
    private static final String PROP_PROGRESS_LISTENER = ">/progress-listener-class";
    
    private static final String PROP_CONFIGURE_USE = ">/configure/use-configure";
    private static final String PROP_CONFIGURE_OPERATING_SYSTEM = ">/configure/operating-system";
    private static final String PROP_CONFIGURE_SERVER_LANGUAGE = ">/configure/server-language";
    private static final String PROP_CONFIGURE_DEFAULT_DATE = ">/configure/default-date";
    private static final String PROP_CONFIGURE_RECENT_DATE = ">/configure/recent-date";

	/**
	 * LFTPClient의 기본 생성자이다.
	 * devon.xml의 FTP default spec 정보를 읽어서 변수에 저장한다.
	 * 
     * @exception	DevonException
	 */
    public LFTPClient() throws DevonException {
    	this.initialize(null);  	
    }
    
	/**
	 * LFTPClient의 생성자이다.
	 * LFTPEntity로 넘어온 정보를 변수에 저장한다.
	 * 
	 * @param e
	 */
    public LFTPClient(LFTPEntity e) {
    	this.host = e.getHost();
    	this.username = e.getUsername();
    	this.password = e.getPassword();
    	this.cryptoRef = e.getCryptoRef();
    	this.port = e.getPort();
    	this.remoteHome = e.getRemoteHome();
    	//로컬 홈에 값이 없으면 기본값을 사용한다.
    	this.localHome = "".equals(e.getLocalHome()) ? DevOnHome.getHome()+"/downloads": e.getLocalHome();
    	this.openTimeout = e.getOpenTimeout();
    	this.connectTimeout = e.getConnectTimeout();
    	this.connectMode = e.getConnectMode();
    	this.autodetectUTF8 = e.isAutodetectUTF8();
    	this.isSSL = e.isSSL();
    	this.useConfigure = e.isUseConfigure();
    	this.operatingSystem = e.getOperatingSystem();
    	this.serverLanguage = e.getServerLanguage();
    	this.defaultDate = e.getDefaultDate();
    	this.recentDate = e.getRecentDate();
    	this.progressListener = e.getProgressListener();
    }
    
	/**
	 * LFTPClient의 생성자이다.
	 * devon.xml에 설정된 FTP spec 정보를 읽어서 LFTPClient를 생성한다. 
	 * 
     * @exception	DevonException
	 */
	public LFTPClient(String spec) throws DevonException {
		this.initialize(spec);
	}
	
    /**
     * The defaults here match the field initializers; cryptoRef and progressListener default to
     * null, which turns off decryption and listener transfers.
     */
    private void initialize(String spec) throws DevonException {
	    LConfiguration conf = LConfiguration.getInstance();
	    // A null spec selects the "default" spec.
	    if (spec == null) spec = "default";
	    
	    this.host = conf.getString(PROP_BASE+spec+PROP_HOST, "");
	    this.username = conf.getString(PROP_BASE+spec+PROP_USER_NAME, "anonymous");
	    this.password = conf.getString(PROP_BASE+spec+PROP_PASSWORD, "");
	    this.cryptoRef = conf.getString(PROP_BASE+spec+PROP_CRYPTO_REF, null);
	    this.port = conf.getInt(PROP_BASE+spec+PROP_PORT, 21);
	    this.remoteHome = conf.getString(PROP_BASE+spec+PROP_REMOTE_HOME, "");
	    this.localHome = conf.getString(PROP_BASE+spec+PROP_LOCAL_HOME, DevOnHome.getHome()+"/downloads");
	    this.openTimeout = conf.getInt(PROP_BASE+spec+PROP_OPEN_TIMEOUT, 10000);
	    this.connectTimeout = conf.getInt(PROP_BASE+spec+PROP_CONNECT_TIMEOUT, 5000);
	    this.connectMode = conf.getString(PROP_BASE+spec+PROP_CONNECT_MODE, "passive");
	    this.autodetectUTF8 = conf.getBoolean(PROP_BASE+spec+PROP_AUTODETECT_UTF8, false);
	    
	    this.isSSL = conf.getBoolean(PROP_BASE+spec+PROP_FTPS, false);
	    this.useConfigure = conf.getBoolean(PROP_BASE+spec+PROP_CONFIGURE_USE, false);
	    this.operatingSystem = conf.getString(PROP_BASE+spec+PROP_CONFIGURE_OPERATING_SYSTEM, "unix");
	    this.serverLanguage = conf.getString(PROP_BASE+spec+PROP_CONFIGURE_SERVER_LANGUAGE, "ko");
	    this.defaultDate = conf.getString(PROP_BASE+spec+PROP_CONFIGURE_DEFAULT_DATE, "d MMM yyyy");
	    this.recentDate = conf.getString(PROP_BASE+spec+PROP_CONFIGURE_RECENT_DATE, "d MMM HH:mm");
	    
	    this.progressListener = conf.getString(PROP_BASE+spec+PROP_PROGRESS_LISTENER, null);
	}
	
    /**
     * FTP Client 객체를 반환한다.
     * 
     * @return  org.apache.commons.net.ftp.FTPClient 또는 org.apache.commons.net.ftp.FTPSClient
     */
	protected FTPClient getInstance() {    	
    	if(client == null){
    		// isSSL is read only when the instance is first created, so the choice between FTPS
    		// and plain FTP is fixed from then on.
    		if(this.isSSL){
    			client = new FTPSClient();
    		} else {
    			client = new FTPClient();
    		}
    	}
    	return client;
    }
	
    /**
     * Get current status of the FTP server.
	 * Sends the STAT command to the FTP server and return the reply after the completion of the command.
     * 
     * @return status of the FTP server. null if this method fails.
     * @exception	DevonException
     */
    public String getStatus() throws DevonException {
    	String status = null;
		try {
			status = this.getInstance().getStatus();
		} catch (IOException e) {
			LExceptionPitcher.throwDevonException("FRM_NTW_004", this.getClass(), "getStatus()");
		}
		return status;
	}
	
    /**
     * Sends a STAT command to the FTP server to get the status of a given directory.
	 * This only works for the FTP servers supporting the STAT directory listing. 
     * 
     * @param pathname The pathname of the directory whose status is desired.
     * @return reply from the STAT command. null if this method fails.
     * @exception DevonException
     */
	public String getStatus(String pathname) throws DevonException {
		String status = null;
		try {
			status = this.getInstance().getStatus(pathname);
		} catch (IOException e) {
			LExceptionPitcher.throwDevonException("FRM_NTW_004", this.getClass(), "getStatus()");
		}
		return status;
	}
	
    /**
     * Sets the character encoding used by the FTP control connection.
     * 
     * @param encoding The new control encoding.
     */
    public void setControlEncoding(String encoding) {
    	this.getInstance().setControlEncoding(encoding);
	}
    
    /**
     * Sets the file type to be transferred.  This should be one of  
     * <code> FTP.ASCII_FILE_TYPE, FTP.BINARY_FILE_TYPE, </code> etc. 
     * The file type only needs to be set when you want to change the 
     * type.  After changing it, the new type stays in effect until you
     * change it again.
     * 
     * @param fileType The <code> _FILE_TYPE </code> constant indcating the 
     *                 type of file.
     * @return True if successfully completed, false if not.  
     * @exception   DevonException
     * @see FTP
     */
    public boolean setFileType(int fileType) throws DevonException {
    	boolean isSuccess = false;
		try {
			isSuccess = this.getInstance().setFileType(fileType);
		} catch (IOException e) {
			LExceptionPitcher.throwDevonException("FRM_NTW_004", this.getClass(), "setFileType()");
		}
    	return isSuccess;
    }
    
    /**
     * Set the internal transfer mode.  This should be one of
     * <code> COMPRESSED_TRANSFER_MODE, ... </code>, etc.
     * 
     * @param   mode    the new transfer mode to use.
     * @return	True if successfully completed, false if not.
     * @exception	DevonException
     */
    public boolean setFileTransferMode(int mode) throws DevonException {
    	boolean isSuccess = false;
		try {
			isSuccess = this.getInstance().setFileTransferMode(mode);
		} catch (IOException e) {
			LExceptionPitcher.throwDevonException("FRM_NTW_004", this.getClass(), "setFileTransferMode()");
		}
    	return isSuccess;
    }
        
    /**
     * Socket failures here are reported as FRM_NTW_024, not FRM_NTW_004.
     */
    public int getSoTimeout() throws DevonException {
    	int timeout = 0;
		try {
			timeout = this.getInstance().getSoTimeout();
		} catch (SocketException e) {
			LExceptionPitcher.throwDevonException("FRM_NTW_024", this.getClass(), "getSoTimeout()");
		}
		return timeout;
	}
	
    /**
     * This returns the client's current value, which matches connectTimeout only after connect()
     * has set it.
     */
    public int getConnectTimeout() {
    	return this.getInstance().getConnectTimeout();
    }
    
    /**
	 * Change to the parent of the current working directory.
	 * 
	 * @return True if successfully completed, false if not.
	 * @exception DevonException
	 */
	public boolean changeToParentDirectory() throws DevonException {
		boolean isSuccess = false;
		try {
			isSuccess = this.getInstance().changeToParentDirectory();
		} catch (IOException e) {
			LExceptionPitcher.throwDevonException("FRM_NTW_004", this.getClass(), "changeToParentDirectory()");
		}
		return isSuccess;
	}
	
    /**
     * Change the current working directory.
     * 
     * @param pathname The new current working directory.
     * @return True if successfully completed, false if not.
     * @exception DevonException
     */
    public boolean changeWorkingDirectory(String pathname) throws DevonException {
    	boolean isSuccess = false;
		try {
			isSuccess = this.getInstance().changeWorkingDirectory(pathname);
		} catch (IOException e) {
			LExceptionPitcher.throwDevonException("FRM_NTW_004", this.getClass(), "changeWorkingDirectory()");
		}
    	return isSuccess;
	}
	
	/**
	 * Returns the pathname of the current working directory.
	 * 
	 * @return The pathname of the current working directory. If it cannot be obtained, returns null.
     * @exception DevonException
	 */
	public String getWorkingDirectory() throws DevonException {
		String path = "";
		try {
			// printWorkingDirectory may return null, which then replaces the initial empty string.
			path = this.getInstance().printWorkingDirectory();
		} catch (IOException e) {
			LExceptionPitcher.throwDevonException("FRM_NTW_004", this.getClass(), "getWorkingDirectory()");
		}
		return path;
	}
	
    /**
     * 파라미터로 지정한 파일을 FTP 서버에서 제거한다.
     * 
     * @param pathname  제거할 파일 경로
     * @return True if successfully completed, false if not. 
     * @exception DevonException
     */
    public boolean deleteFile(String pathname) throws DevonException {
    	boolean isSuccess = false;
		try {
			isSuccess = this.getInstance().deleteFile(pathname);
		} catch (IOException e) {
			LExceptionPitcher.throwDevonException("FRM_NTW_004", this.getClass(), "deleteFile()");
		}
    	return isSuccess;
	}
	
    /**
     * 파라미터로 지정한 디렉토리를 FTP 서버에서 제거한다.
     * 
     * @param pathname  제거할 디렉토리 경로
     * @return True if successfully completed, false if not. 
     * @exception DevonException 
     */
    public boolean removeDirectory(String pathname) throws DevonException {
    	boolean isSuccess = false;
		try {
			isSuccess = this.getInstance().removeDirectory(pathname);
		} catch (IOException e) {
			LExceptionPitcher.throwDevonException("FRM_NTW_004", this.getClass(), "removeDirectory()");
		}
    	return isSuccess;
	}
	
    /**
     * Send a command to the FTP server.
     * 
     * @param command command to be sent
     * @param params parameters of the command
     * @return True if successfully completed, false if not.
     * @exception DevonException 
     */
    public boolean doCommand(String command, String params) throws DevonException {
    	boolean isSuccess = false;
		try {
			isSuccess = this.getInstance().doCommand(command, params);
		} catch (IOException e) {
			LExceptionPitcher.throwDevonException("FRM_NTW_004", this.getClass(), "doCommand()");
		}
    	return isSuccess;
	}
    
	/**
	 * Returns an array of LFTPFile instances for the subdirectories of the current working directory.
	 * 
	 * @return LFTPFile array of the subdirectories on the current working directory.
	 * @exception	DevonException
	 */
	public LFTPFile[] listDirectories() throws DevonException {
		LFTPFile[] lftpfiles = null;
		FTPFile[] files = null;
		try {
			files = this.getInstance().listDirectories();
			// One LFTPFile is built per entry, in the order the server listed them.
			lftpfiles = new LFTPFile[files.length];
			for(int i=0; i<files.length; i++){
				lftpfiles[i] = new LFTPFile(files[i]);
			}
		} catch (IOException e) {
			LExceptionPitcher.throwDevonException("FRM_NTW_004", this.getClass(), "listDirectories()");
		}
		return lftpfiles;
	}
	
    /**
     * Returns an array of LFTPFile instances for the subdirectories of the specifed parent directory.
     * 
     * @param parent The directory to list.
     * @return LFTPFile array of the subdirectories on the parent directory.
	 * @exception	DevonException
     */
    public LFTPFile[] listDirectories(String parent) throws DevonException {
    	LFTPFile[] lftpfiles = null;
    	FTPFile[] files = null;
		try {
			files = this.getInstance().listDirectories(parent);
	    	lftpfiles = new LFTPFile[files.length];
			for(int i=0; i<files.length; i++){
				lftpfiles[i] = new LFTPFile(files[i]);
			}
		} catch (IOException e) {
			LExceptionPitcher.throwDevonException("FRM_NTW_004", this.getClass(), "listDirectories()");
		}
    	return lftpfiles;
    }
    
	/**
     * Returns an array of LFTPFile instances for the files on the current working directory.
	 * 
	 * @return LFTPFile array of the files on the current working directory.
     * @exception DevonException
	 */
	public LFTPFile[] listFiles() throws DevonException {
    	LFTPFile[] lftpfiles = null;
    	FTPFile[] files = null;
		try {
			files = this.getInstance().listFiles();
	    	lftpfiles = new LFTPFile[files.length];
			for(int i=0; i<files.length; i++){
				lftpfiles[i] = new LFTPFile(files[i]);
			}
		} catch (IOException e) {
			LExceptionPitcher.throwDevonException("FRM_NTW_004", this.getClass(), "listFiles()");
		}
    	return lftpfiles;
	}
	
    /**
     * Returns an array of LFTPFile instances for the files in the specified directory.
     * 
     * @param pathname The directory to create the array of LFTPFile instances from.
     * @return LFTPFile array of the files on the directory.
     * @exception DevonException
     */
    public LFTPFile[] listFiles(String pathname) throws DevonException {
    	LFTPFile[] lftpfiles = null;
    	FTPFile[] files = null;
		try {
			files = this.getInstance().listFiles(pathname);
	    	lftpfiles = new LFTPFile[files.length];
			for(int i=0; i<files.length; i++){
				lftpfiles[i] = new LFTPFile(files[i]);
			}
		} catch (IOException e) {
			LExceptionPitcher.throwDevonException("FRM_NTW_004", this.getClass(), "listFiles()");
		}
		return lftpfiles;
    }
    
    /**
     * Returns an array of names of files contained in the current working directory.
     * 
     * @return Array of file names.
     * @exception DevonException
     */
    public String[] listNames() throws DevonException {
		String[] names = null;
		try {
			names = this.getInstance().listNames();
		} catch (IOException e) {
			LExceptionPitcher.throwDevonException("FRM_NTW_004", this.getClass(), "listNames()");
		}
		return names;
	}
	
    /**
     * Returns an array of names of files contained in <code>pathname</code>.
     * 
     * @param pathname pathname of the directory to list
     * @return Array of file names. null if pathname is a file or it does not exist.
     * @exception DevonException
     */
    public String[] listNames(String pathname) throws DevonException {
		String[] names = null;
		try {
			names = this.getInstance().listNames(pathname);
		} catch (IOException e) {
			LExceptionPitcher.throwDevonException("FRM_NTW_004", this.getClass(), "listNames()");
		}
    	return names;
    }

    /**
     * Download a file from the FTP server and writes to a file. If the local filepath not contains "/" or "\", local path would be the localHome.
     * 
     * @param remote   	원격 파일 경로
     * @param local		저장할 로컬 파일 경로
     * @return True if successfully completed, false if not.
     * @exception DevonException
     */
	public boolean download(String remote, String local) throws DevonException{
		boolean result = false;
		
    	// A bare file name is resolved against localHome, e.g. "a.txt" with localHome
    	// "/opt/app/downloads" becomes "/opt/app/downloads/a.txt". A name with any separator, such
    	// as "sub/a.txt", is used as given, relative to the process working directory.
    	if(local.indexOf("/") == -1 && local.indexOf("\\") == -1){
    		local = localHome+"/"+local;
    	}
    	File file = new File(local);		
		OutputStream outputStream = null;
		InputStream inputStream = null;
		
    	try {
        	// The local file is created or truncated before any remote call, so a failed download
        	// leaves a file behind until the finally block removes it.
        	outputStream = new FileOutputStream(file);
        	if(this.progressListener != null){
        		CopyStreamListener cListener = (CopyStreamListener)LClassUtils.getInstance(this.progressListener, CopyStreamListener.class);
        		// The remote size is looked up first so the listener gets a total byte count; a
        		// missing remote file is raised as FileNotFoundException and reported as
        		// FRM_NTW_030.
        		LFTPFile remoteFile = this.getFileInfo(remote);
        		if(remoteFile == null){
        			throw new FileNotFoundException();
        		}
        		// retrieveFileStream opens the data connection; completePendingCommand then reads
        		// the server's final reply for the transfer, and that reply decides result.
        		inputStream = this.getInstance().retrieveFileStream(remote);
        		if(inputStream != null){
        			// Copies in 1024-byte blocks and reports progress against the remote size.
        			Util.copyStream( inputStream , outputStream, 1024, remoteFile.getSize(), cListener);
        			result = this.getInstance().completePendingCommand();
        		}
        	} else {
        		result = this.getInstance().retrieveFile(remote, outputStream);
        	}
    	}catch(FileNotFoundException e){
    		LExceptionPitcher.throwDevonException("FRM_NTW_030", this.getClass(), "download()");
    	}catch (IOException e) {
			LExceptionPitcher.throwDevonException("FRM_NTW_004", this.getClass(), "download()");
		} finally {
			try {
				if (inputStream != null) inputStream.close();
				if (outputStream != null) outputStream.close();
				// result stays false on a false reply and on any exception, so every failed
				// download removes the local file. The streams are closed first because an open
				// file cannot be deleted on some platforms.
				if (!result) file.delete();
			} catch (IOException e) {
				LExceptionPitcher.throwDevonException("FRM_NTW_004", this.getClass(), "download()");
			}
        }
		return result;
	}

	/**
	 * 로컬 파일을 원격 경로로 업로드한다. 로컬 경로에 "/" 또는 "\"가 없으면 localHome 아래의 파일을 사용한다.
	 * 
	 * @param local 	업로드할 로컬 파일 경로
	 * @param remote	원격 파일 경로
	 * @return True if successfully completed, false if not.
	 * @exception DevonException
	 */
	public boolean upload(String local, String remote) throws DevonException{
		boolean result = false;
	
    	// Same rule as download: only a name without "/" or "\" is placed under localHome.
    	if(local.indexOf("/") == -1 && local.indexOf("\\") == -1){
    		local = localHome+"/"+local;
    	}
    	File file = new File(local);		
		InputStream inputStream = null;
		OutputStream outputStream = null;
		
    	try {	        	
        	inputStream = new FileInputStream(file);
        	if(this.progressListener != null){
        		CopyStreamListener cListener = (CopyStreamListener)LClassUtils.getInstance(this.progressListener, CopyStreamListener.class);
       			outputStream = this.getInstance().storeFileStream(remote);
       			if(outputStream != null){
       				Util.copyStream( inputStream , outputStream, 1024, file.length(), cListener);
       				// Closing the data stream marks the end of the file for the server;
       				// completePendingCommand waits for the transfer reply, so the stream has to be
       				// closed before that call.
       				outputStream.close();
       				result = this.getInstance().completePendingCommand();
       			}
        	} else {
        		result = this.getInstance().storeFile(remote, inputStream);
        	}        	
    	}catch(FileNotFoundException e){
    		// This is raised when the local file cannot be opened for reading.
    		LExceptionPitcher.throwDevonException("FRM_NTW_030", this.getClass(), "upload()");
    	}catch (IOException e) {
			LExceptionPitcher.throwDevonException("FRM_NTW_004", this.getClass(), "upload()");
		} finally {
			try {
				if (inputStream != null) inputStream.close();
				if (outputStream != null) outputStream.close();
			} catch (IOException e) {
				LExceptionPitcher.throwDevonException("FRM_NTW_004", this.getClass(), "upload()");
			}
        }
        return result;
	}
	
	/**
	 * 로컬 파일의 내용을 원격 파일 뒤에 덧붙인다. 로컬 경로에 "/" 또는 "\"가 없으면 localHome 아래의 파일을 사용한다.
	 * 
	 * @param local 	덧붙일 로컬 파일 경로
	 * @param remote	원격 파일 경로
	 * @return True if successfully completed, false if not.
	 * @exception DevonException
	 */
	public boolean append(String local, String remote) throws DevonException{
		boolean result = false;
		
        // Same rule as download: only a name without "/" or "\" is placed under localHome.
        if(local.indexOf("/") == -1 && local.indexOf("\\") == -1){
    		local = localHome+"/"+local;
    	}
    	File file = new File(local);		
		InputStream inputStream = null;
		OutputStream outputStream = null;
		
    	try {	        	
        	inputStream = new FileInputStream(file);
        	if(this.progressListener != null){
        		CopyStreamListener cListener = (CopyStreamListener)LClassUtils.getInstance(this.progressListener, CopyStreamListener.class);
       			outputStream = this.getInstance().appendFileStream(remote);
       			if(outputStream != null){
       				Util.copyStream( inputStream , outputStream, 1024, file.length(), cListener);
       				// As in upload, the stream is closed before completePendingCommand so the server
       				// sees the end of the appended data.
       				outputStream.close();
       				result = this.getInstance().completePendingCommand();
       			}
        	} else {
        		result = this.getInstance().appendFile(remote, inputStream);
        	}    		
    	}catch(FileNotFoundException e){
    		LExceptionPitcher.throwDevonException("FRM_NTW_030", this.getClass(), "append()");
    	}catch (IOException e) {
			LExceptionPitcher.throwDevonException("FRM_NTW_004", this.getClass(), "append()");
		} finally {
			try{
				if (inputStream != null){
					inputStream.close();
				}
				if (outputStream != null){
					outputStream.close();
				}
			}catch (IOException e) {
				LExceptionPitcher.throwDevonException("FRM_NTW_004", this.getClass(), "append()");
			}
        }            
        return result;
	}
	
	/**
	 * Picks the listing parser from operatingSystem (unknown names fall back to UNIX); the
	 * language and the two date formats come from the fields.
	 */
	private FTPClientConfig getFTPClinetConfig(){
		FTPClientConfig conf = null;
		if ("UNIX".equalsIgnoreCase(this.operatingSystem)) {
			conf = new FTPClientConfig(FTPClientConfig.SYST_UNIX);
		} else if ("VMS".equalsIgnoreCase(this.operatingSystem)) {
			conf = new FTPClientConfig(FTPClientConfig.SYST_VMS);
		} else if ("WINDOWS".equalsIgnoreCase(this.operatingSystem)) {
			conf = new FTPClientConfig(FTPClientConfig.SYST_NT);
		} else if ("OS/2".equalsIgnoreCase(this.operatingSystem)) {
			conf = new FTPClientConfig(FTPClientConfig.SYST_OS2);
		} else if ("OS/400".equalsIgnoreCase(this.operatingSystem)) {
			conf = new FTPClientConfig(FTPClientConfig.SYST_OS400);
		} else if ("AS/400".equalsIgnoreCase(this.operatingSystem)) {
			conf = new FTPClientConfig(FTPClientConfig.SYST_AS400);
		} else if ("MVS".equalsIgnoreCase(this.operatingSystem)) {
			conf = new FTPClientConfig(FTPClientConfig.SYST_MVS);
		} else if ("TYPE:L8".equalsIgnoreCase(this.operatingSystem)) {
			conf = new FTPClientConfig(FTPClientConfig.SYST_L8);
		} else if ("NETWARE".equalsIgnoreCase(this.operatingSystem)) {
			conf = new FTPClientConfig(FTPClientConfig.SYST_NETWARE);
		} else {
			conf = new FTPClientConfig(FTPClientConfig.SYST_UNIX);
		}
		// The language code is lower-cased, e.g. "KO" becomes "ko".
		conf.setServerLanguageCode(this.serverLanguage.toLowerCase());
		conf.setDefaultDateFormatStr(this.defaultDate);
		// The default format applies to entries older than about a year; the recent format, which
		// has no year, applies to newer entries.
		conf.setRecentDateFormatStr(this.recentDate);
		
		return conf;
	}
	
	/**
	 * Try to connect & login to FTP Server
	 * 
	 * @exception DevonException
	 */
	public void connect() throws DevonException {
		try {
			this.getInstance().setConnectTimeout(connectTimeout);
			if("active".equalsIgnoreCase(this.connectMode)){
				this.getInstance().enterLocalActiveMode();
			} else {
				this.getInstance().enterLocalPassiveMode();
			}
			this.getInstance().setAutodetectUTF8(autodetectUTF8);
			if(this.useConfigure){
				// The configuration is applied before connect() so that listings use these
				// language and date formats.
				this.getInstance().configure(this.getFTPClinetConfig());
			}
			this.getInstance().connect(host,port);
			// setSoTimeout acts on the socket opened by connect(), so it has to come after it;
			// openTimeout is the read timeout in milliseconds on the control connection.
			this.getInstance().setSoTimeout(openTimeout);
			
			// When cryptoRef is set, password holds ciphertext, and cryptoRef selects both the key
			// and the algorithm used to decrypt it.
			if(LNullUtils.notNone(this.cryptoRef)){
				byte[] key = LKeyFileManager.getKey(this.cryptoRef);
				LAbstractAlgorithm algorithm = LEncryptManager.getAlgorithm(this.cryptoRef);
				this.decPassword = algorithm.decrypt(this.password, key);
				this.getInstance().login(username, this.decPassword);
			} else {
				this.getInstance().login(username, this.password);
			}
			// 230 is the "user logged in" reply; any other code, including 331 asking for more
			// credentials, is reported as FRM_NTW_057. The boolean from login() is not used.
			if(this.getReplyCode() != 230){
				LExceptionPitcher.throwDevonException("FRM_NTW_057", this.getClass(), "connect()");
			}
			if(this.getInstance() instanceof FTPSClient){
				((FTPSClient)this.getInstance()).execPBSZ(0);
				((FTPSClient)this.getInstance()).execPROT("P");
			}
			// Transfers are binary, so files arrive byte for byte (the commons-net default is ASCII).
			this.getInstance().setFileType(FTP.BINARY_FILE_TYPE);
			//Move to the remote home directory if one is set.
			if (!this.remoteHome.equals("")) this.getInstance().changeWorkingDirectory(remoteHome);
		} catch (SocketException e) {
			// SocketException is a subclass of IOException, so it must be caught first to keep its
			// own code FRM_NTW_024.
			LExceptionPitcher.throwDevonException("FRM_NTW_024", this.getClass(), "connect()");
		} catch (IOException e) {
			LExceptionPitcher.throwDevonException("FRM_NTW_004", this.getClass(), "connect()");
		}
	}
	
    /**
	 * 지정한 파일이 FTP 경로에 있는지 여부와 있으면 해당 속성정보를 LFTPFile로 넘긴다.
	 * 
	 * @param remote 	파일의 절대경로와 파일명
	 * @return LFTPFile, 파일이 없으면 null
     * @exception DevonException
	 */
	public LFTPFile getFileInfo(String remote) throws DevonException{
		LFTPFile file = null;
		// remote is split at the last "/", e.g. "/data/in/a.txt" gives directory "/data/in" and
		// name "a.txt"; a name without "/" is looked up in the working directory.
		String directory = remote.lastIndexOf("/") == -1 ? "." : remote.substring(0, Math.max(remote.lastIndexOf("/"), 1));
		String fileName = remote.substring(remote.lastIndexOf("/")+1, remote.length());
		
		LFTPFile[] files = this.listFiles(directory);
		for(int i=0; i<files.length; i++){
			// Only plain files match, so a directory with the same name yields null, the same as a
			// missing file.
			if(files[i].isFile() && files[i].getName().equals(fileName)){
				file = files[i];
				break;
			}
		}
		
		return file;
	}
	
    /**
     * 마지막 응답 코드를 반환한다.
     * 
     * @return int
     */
    public int getReplyCode(){
    	return this.getInstance().getReplyCode();
    }
    
    /**
     * 마지막 응답 문자열들을 반환한다.
     * 
     * @return String[]
     */
    public String[] getReplyStrings(){
    	return this.getInstance().getReplyStrings();
    }
    
    /**
     * 마지막 응답 문자열을 반환한다.
     * 
     * @return String
     */
    public String getReplyString(){
    	return this.getInstance().getReplyString();
    }
    
    /**
     * 마지막 응답 코드가 positive completion인지 여부를 반환한다.
     * 
     * @return boolean
     */
    public boolean isPositiveCompletion(){
    	// True for any 2xx reply to the last command.
    	return FTPReply.isPositiveCompletion(this.getInstance().getReplyCode());
    }
    
	/**
     * Logout of the FTP server by sending the QUIT command and
     * disconnect from the FTP server.
	 * 
     * @exception DevonException
	 */
	public void disconnect() throws DevonException {
		try {
			// Before connect(), or after a previous disconnect, this does nothing except create
			// the client if it does not exist yet.
			if(this.getInstance().isConnected()){
				try {
					this.getInstance().logout();
				} finally {
					this.getInstance().disconnect();
				}
			}
		} catch (IOException e) {
				LExceptionPitcher.throwDevonException("FRM_NTW_004", this.getClass(), "disconnect()");
    	}
	}
}
