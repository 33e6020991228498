package raltevan.service.ftp;

/**
 * Holder for FTP connection settings. The constructor runs after the field initializers, so its
 * assignments are the effective defaults.
 */
public class LFTPEntity {
	private String host;
	private String username;
	private String password;
	/**
	 * cryptoRef and progressListener are never assigned by the constructor, so they stay null
	 * until set.
	 */
	private String cryptoRef;
	private int port;
	private String remoteHome;
	private String localHome;
	private int openTimeout;
	private int connectTimeout;
	private String connectMode;
	private boolean autodetectUTF8;
	private boolean ssl;
	private boolean useConfigure = false;
	private String operatingSystem = "unix";
	private String serverLanguage = "ko";
	private String defaultDate = "d MMM yyyy";
	private String recentDate = "d MMM HH:mm";
	private String progressListener;

	public LFTPEntity() {
		super();
		this.host = "";
		// Defaults to anonymous login on port 21, the standard FTP control port.
		this.username = "anonymous";
		this.password = "";
		this.port = 21;
		this.remoteHome = "";
		this.localHome = "";
		// The default is 10000 for openTimeout and 5000 for connectTimeout. No unit is applied in
		// this class.
		this.openTimeout = 10000;
		this.connectTimeout = 5000;
		// Default is passive mode, with UTF-8 autodetection and SSL off.
		this.connectMode = "passive";
		this.autodetectUTF8 = false;
		this.ssl = false;
		this.useConfigure = false;
		// operatingSystem, serverLanguage and the two date patterns default to "unix", "ko", "d
		// MMM yyyy" and "d MMM HH:mm".
		this.operatingSystem = "unix";
		this.serverLanguage = "ko";
		this.defaultDate = "d MMM yyyy";
		this.recentDate = "d MMM HH:mm";
	}

	/**
	 * @return the property username
	 */
	public String getUsername() {
		return username;
	}

	/**
	 * @param username
	 *            the property username to set
	 */
	public void setUsername(String username) {
		this.username = username;
	}

	/**
	 * @return the property password
	 */
	public String getPassword() {
		return password;
	}

	/**
	 * @param password
	 *            the property password to set
	 */
	public void setPassword(String password) {
		// The password is held and returned as given.
		this.password = password;
	}

	/**
	 * @return the property cryptoRef
	 */
	public String getCryptoRef() {
		return cryptoRef;
	}

	/**
	 * @param cryptoRef
	 *            the property cryptoRef to set
	 */
	public void setCryptoRef(String cryptoRef) {
		this.cryptoRef = cryptoRef;
	}

	/**
	 * @return the property host
	 */
	public String getHost() {
		return host;
	}

	/**
	 * @param host
	 *            the property host to set
	 */
	public void setHost(String host) {
		this.host = host;
	}

	/**
	 * @return the property port
	 */
	public int getPort() {
		return port;
	}

	/**
	 * @param port
	 *            the property port to set
	 */
	public void setPort(int port) {
		this.port = port;
	}

	/**
	 * @return the property remoteHome
	 */
	public String getRemoteHome() {
		return remoteHome;
	}

	/**
	 * @param remoteHome
	 *            the property remoteHome to set
	 */
	public void setRemoteHome(String remoteHome) {
		this.remoteHome = remoteHome;
	}

	/**
	 * @return the property localHome
	 */
	public String getLocalHome() {
		return localHome;
	}

	/**
	 * @param localHome
	 *            the property localHome to set
	 */
	public void setLocalHome(String localHome) {
		this.localHome = localHome;
	}

	/**
	 * @return the property openTimeout
	 */
	public int getOpenTimeout() {
		return openTimeout;
	}

	/**
	 * @param openTimeout
	 *            the property openTimeout to set
	 */
	public void setOpenTimeout(int openTimeout) {
		this.openTimeout = openTimeout;
	}

	/**
	 * @return the property connectTimeout
	 */
	public int getConnectTimeout() {
		return connectTimeout;
	}

	/**
	 * @param connectTimeout
	 *            the property connectTimeout to set
	 */
	public void setConnectTimeout(int connectTimeout) {
		this.connectTimeout = connectTimeout;
	}

	/**
	 * @return the property connectMode
	 */
	public String getConnectMode() {
		return connectMode;
	}

	/**
	 * @param connectMode
	 *            the property connectMode to set
	 */
	public void setConnectMode(String connectMode) {
		this.connectMode = connectMode;
	}

	/**
	 * @return the property autodetectUTF8
	 */
	public boolean isAutodetectUTF8() {
		return autodetectUTF8;
	}

	/**
	 * @param autodetectUTF8
	 *            the property autodetectUTF8 to set
	 */
	public void setAutodetectUTF8(boolean autodetectUTF8) {
		this.autodetectUTF8 = autodetectUTF8;
	}

	/**
	 * @return the property ssl
	 */
	public boolean isSSL() {
		return ssl;
	}

	/**
	 * @param isSSL
	 *            the property ssl to set
	 */
	public void setSSL(boolean isSSL) {
		this.ssl = isSSL;
	}

	public boolean isUseConfigure() {
		return useConfigure;
	}

	public void setUseConfigure(boolean useConfigure) {
		this.useConfigure = useConfigure;
	}

	public String getOperatingSystem() {
		return operatingSystem;
	}

	public void setOperatingSystem(String operatingSystem) {
		this.operatingSystem = operatingSystem;
	}

	public String getServerLanguage() {
		return serverLanguage;
	}

	public void setServerLanguage(String serverLanguage) {
		this.serverLanguage = serverLanguage;
	}

	public String getDefaultDate() {
		return defaultDate;
	}

	public void setDefaultDate(String defaultDate) {
		this.defaultDate = defaultDate;
	}

	public String getRecentDate() {
		return recentDate;
	}

	public void setRecentDate(String recentDate) {
		this.recentDate = recentDate;
	}

	public String getProgressListener() {
		return progressListener;
	}

	public void setProgressListener(String progressListener) {
		this.progressListener = progressListener;
	}

}
