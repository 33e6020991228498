/*
 * Holds the settings that LFTPService reads while it connects and logs in: credentials, the
 * anonymous flag, server address and port, retry settings, transfer mode, connect timeout and the
 * file extensions listed as ASCII. The constructor fills the defaults: port 21, 3 retries, an
 * interval of 1000, "passive" mode, a timeout of 2 and four extensions.
 * LFTPService.setFTPServiceVariable overwrites most of these fields in one call.
 */
package raltevan.service.ftp;

import java.util.Vector;

public class LFTPServiceEntity {

    /**
     * userID is used for a named login only when anonymous is false and userID is not empty; an
     * anonymous login sends the stored password first and falls back to "guest".
     */
    private String userID = "";
    private String userPassword = "";
    private boolean anonymous = false;

    private String serverIP = "";
    private int ftpPort = 21;

    private int retryCount = 3;
    private int intervalTime = 1000;

    private Vector asciiFile = new Vector();
    private String mode;
    /**
     * timeout is passed unchanged to the socket connect for both the control connection and the
     * passive data connection.
     */
    private int timeout;

    public LFTPServiceEntity() {
        asciiFile.add(".txt");
        asciiFile.add(".html");
        asciiFile.add(".htm");
        asciiFile.add(".xml");
        mode = "passive";
        timeout = 2;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getUserID() {
        return userID;
    }

    public void setAnonymous(boolean anonymous) {
        this.anonymous = anonymous;
    }

    public boolean getAnonymous() {
        return anonymous;
    }

    public void setUserPassword(String userPassword) {
        this.userPassword = userPassword;
    }

    public String getUserPassword() {
        return userPassword;
    }

    public void setServerIP(String serverIP) {
        this.serverIP = serverIP;
    }

    public String getServerIP() {
        return serverIP;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void setIntervalTime(int intervalTime) {
        this.intervalTime = intervalTime;
    }

    public int getIntervalTime() {
        return intervalTime;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public String getMode() {
        return mode;
    }

    /**
     * Stores the caller's Vector itself, so later changes made through it show up here, and the
     * four default extensions are dropped.
     */
    public void setAsciiFile(Vector asciiFile) {
        this.asciiFile = null;
        this.asciiFile = asciiFile;
    }

    /**
     * Appends to whatever list is currently held, so a duplicate extension is added again.
     */
    public void setAsciiFile(String ext) {
        this.asciiFile.add(ext);
    }

    public Vector getAsciiFile() {
        return this.asciiFile;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public int getTimeout() {
        return this.timeout;
    }

    public void setFTP_Port(int _port) {
        this.ftpPort = _port;
    }

    public int getFTP_Port() {
        return this.ftpPort;
    }

    /**
     * Each extension is followed by " , ", so the defaults give "asciifile.txt , .html , .htm ,
     * .xml , "; an empty list leaves just "asciifile". The password appears exactly as stored.
     */
    public String printAllVariable() {
        String ret = "User ID = " + this.userID + "\tUser Password = "
                + this.userPassword + "\nServer IP = " + this.serverIP
                + "\tRetry Count = " + this.retryCount + "\nIntervalTime = "
                + this.intervalTime + "\tmode = " + this.mode + "\nport = "
                + this.ftpPort + "\ttimeout = " + this.timeout + "\n"
                + "asciifile";
        if (this.asciiFile.size() > 0) {
            for (int i = 0; i < asciiFile.size(); i++) {
                ret += (String) asciiFile.get(i) + " , ";
            }
        } else {
            return ret;
        }

        return ret;
    }

} // entity
