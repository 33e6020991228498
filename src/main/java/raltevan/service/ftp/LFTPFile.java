package raltevan.service.ftp;

import java.util.Calendar;

import org.apache.commons.net.ftp.FTPFile;

/**
 * Wrapper around FTPFile
 */
public class LFTPFile {
	/* The ftpfile. */
	private FTPFile file = null;

	public LFTPFile() {
		file = new FTPFile();
	}

	/**
	 * Wraps the given instance without copying it, so the setters change the caller's FTPFile. A
	 * null argument makes every method throw NullPointerException.
	 */
	public LFTPFile(FTPFile ftpfile) {
		file = ftpfile;
	}

	/**
	 * get group
	 */
	public String getGroup() {
		return file.getGroup();
	}

	/**
	 * get hard link count
	 */
	public int getHardLinkCount() {
		return file.getHardLinkCount();
	}

	/**
	 * get link
	 */
	public String getLink() {
		return file.getLink();
	}

	/**
	 * get name
	 */
	public String getName() {
		return file.getName();
	}

	/**
	 * get raw list
	 */
	public String getRawListing() {
		return file.getRawListing();
	}

	/**
	 * get size
	 */
	public long getSize() {
		return file.getSize();
	}

	/**
	 * get time stamp
	 */
	public Calendar getTimeStamp() {
		// This is named getTimeStamp, while the setter and FTPFile use setTimestamp and
		// getTimestamp.
		return file.getTimestamp();
	}

	/**
	 * get type
	 */
	public int getType() {
		return file.getType();
	}

	/**
	 * get user
	 */
	public String getUser() {
		return file.getUser();
	}

	/**
	 * get has permission
	 */
	public boolean hasPermission(int access, int permission) {
		// access and permission take FTPFile constants such as USER_ACCESS and READ_PERMISSION.
		return file.hasPermission(access, permission);
	}

	/**
	 * is directory
	 */
	public boolean isDirectory() {
		return file.isDirectory();
	}

	/**
	 * is file
	 */
	public boolean isFile() {
		return file.isFile();
	}

	/**
	 * is symbolic link
	 */
	public boolean isSymbolicLink() {
		return file.isSymbolicLink();
	}

	/**
	 * is unknown
	 */
	public boolean isUnknown() {
		return file.isUnknown();
	}

	/**
	 * set group
	 */
	public void setGroup(String group) {
		file.setGroup(group);
	}

	/**
	 * set hard link count
	 */
	public void setHardLinkCount(int links) {
		file.setHardLinkCount(links);
	}

	/**
	 * set link
	 */
	public void setLink(String link) {
		file.setLink(link);
	}

	/**
	 * set name
	 */
	public void setName(String name) {
		file.setName(name);
	}

	/**
	 * set permission
	 */
	public void setPermission(int access, int permission, boolean value) {
		file.setPermission(access, permission, value);
	}

	/**
	 * set raw list
	 */
	public void setRawListing(String rawListing) {
		file.setRawListing(rawListing);
	}

	/**
	 * set size
	 */
	public void setSize(long size) {
		file.setSize(size);
	}

	/**
	 * set time stamp
	 */
	public void setTimestamp(Calendar date) {
		file.setTimestamp(date);
	}

	/**
	 * set type
	 */
	public void setType(int type) {
		file.setType(type);
	}

	/**
	 * set user
	 */
	public void setUser(String user) {
		file.setUser(user);
	}

	/**
	 * get formatted string
	 */
	public String toFormattedString() {
		return file.toFormattedString();
	}

	/**
	 * get to string
	 */
	public String toString() {
		return file.toString();
	}

}
