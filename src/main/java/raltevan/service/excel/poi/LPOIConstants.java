package raltevan.service.excel.poi;

import java.io.File;

/**
 * Defaults of the POI excel service.
 */
public class LPOIConstants {

	/**
	 * Rows committed per transaction by LPOIDao when no transaction is open.
	 */
	public static int DEFAULT_BATCHSIZE() {
		return 1000;
	}

	/**
	 * Output path used when a writer is given none: newFile plus the extension in the temp
	 * directory, e.g. /tmp/newFile.xls. The writers derive a new name when the file exists.
	 * 
	 * @param extension the extension with its dot, e.g. ".xls"
	 */
	public static String DEFAULT_WRITE_FILE_PATH(String extension) {
		return new File(System.getProperty("java.io.tmpdir"), "newFile" + extension).getPath();
	}
}
