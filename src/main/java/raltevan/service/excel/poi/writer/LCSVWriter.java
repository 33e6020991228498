/*
 * Builds CSV text in an in-memory buffer from keyed records, multi-row records, 2D arrays or a
 * JDBC result set. It then writes that text to a UTF-8 file or sends it as an HTTP download. Every
 * setCells variant appends to the same buffer, and nothing here clears it, so repeated addData
 * calls grow one document. Keyed input writes a header row whenever its key order differs from the
 * previous call's. The setWrite methods add data and then call the execute overloads inherited
 * from the superclass.
 */
package raltevan.service.excel.poi.writer;

import devon.core.collection.LData;
import devon.core.collection.LMultiData;
import devon.core.exception.DevonException;
import devon.core.exception.LExceptionPitcher;
import devon.core.log.LLog;
import devon.core.log.LLogUtils;
import devon.core.util.LConfigUtil;
import devon.core.util.LNullUtils;
import devon.core.util.file.LFileUtil;

import raltevan.front.channel.context.LActionContext;
import raltevan.persistent.autodao.map.LMapperIF;
import raltevan.persistent.autodao.map.LStringMapper;
import raltevan.persistent.util.LNamingFactory;
import raltevan.service.excel.poi.LPOIConstants;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class LCSVWriter extends LAbstractExcelWriter {

	/**
	 * Row terminator, appended after a row's last cell in place of a comma.
	 */
	private static String cr = "\r\n";
	/**
	 * Key order of the last keyed record written, compared by the next setCells call to decide
	 * whether a new header is needed.
	 */
	private List keyList = new ArrayList();

	/**
	 * Holds the whole CSV text; every setCells appends here, and execute and toStream read it.
	 */
	private final StringBuffer strbuf = new StringBuffer();
	private final String encoding = "UTF-8";
	private static final int BUFFER_SIZE = 4096;

	public LCSVWriter() {
		super();
		this.fileExtension = ".csv";
	}

	public File execute(String newFilePath, boolean overwrite) throws DevonException {
		if (LNullUtils.isNone(newFilePath))
			newFilePath = LPOIConstants.DEFAULT_WRITE_FILE_PATH(fileExtension);
		File outputFile = new File(newFilePath);
		// The check ignores case, so "Report.CSV" passes, while "report.txt" is rejected as
		// FRM_POI_010.
		if (!outputFile.getName().toLowerCase().endsWith(fileExtension)) {
			LExceptionPitcher.throwRuntimeException("FRM_POI_010", this.getClass(), "execute(File outputFile, Object inputData, boolean overwrite)");
		}

		File resultFile = null;
		// Only when overwriting is refused and the file exists does getUnOverwriteFile pick
		// another name using a timestamp pattern; otherwise FileWriter replaces the existing
		// content.
		if (!overwrite && outputFile.exists()) {
			resultFile = LFileUtil.getUnOverwriteFile(outputFile, "yyyyMMddHHmmssSSS");
		} else {
			resultFile = new File(outputFile.getAbsolutePath());
		}
		FileWriter fileWriter = null;
		try {
			resultFile.createNewFile();
			fileWriter = new FileWriter(resultFile, Charset.forName(encoding));
			fileWriter.write(strbuf.toString());

		} catch (IOException ioe) {
			LExceptionPitcher.throwDevonException("FRM_POI_010", this.getClass(), "execute(String newFilePath, boolean overwrite)", ioe);
			return null;
		} finally {

			// Closing in finally releases the writer even when write fails, and it flushes the
			// text to disk.
			close(fileWriter);
		}
		return resultFile;
	}

	public void toStream(String fileName) throws DevonException {

		// A name without the extension gets it appended ("report" becomes "report.csv"), and a
		// null or empty name becomes "newFile.csv". This check is case sensitive, so "a.CSV"
		// becomes "a.CSV.csv".
		if (LNullUtils.notNone(fileName) && !(fileName.endsWith(fileExtension))) {
			fileName = new StringBuilder(fileName).append(fileExtension).toString();
		} else if (LNullUtils.isNone(fileName)) {
			fileName = new StringBuilder("newFile").append(fileExtension).toString();
		}
		try {
			HttpServletResponse response = LActionContext.getHttpServletResponse();
			// Clears any buffered output and headers so that only the download headers below are
			// sent.
			response.reset();
			response.setContentType("application/vnd.ms-excel");
			// This second call replaces the first content type, so the type sent is text/file with
			// the configured encoding.
			response.setContentType(new StringBuilder("text/file;charset=").append(LConfigUtil.getEncoding()).toString());
			HttpServletRequest request = LActionContext.getHttpServletRequest();
			// 다운로드 되는 파일의 이름을 한글로 지정하는 부분
			String sUserAgent = request.getHeader("User-Agent");
			if (sUserAgent == null) {
				sUserAgent = "";
			}
			// MSIE 5.5 receives a bare filename without the "attachment;" prefix.
			if (sUserAgent.indexOf("MSIE 5.5") != -1) {

				response.setHeader("Content-Disposition", new StringBuilder("filename=\"").append(encodeURLEncoding(fileName)).append("\";").toString());
			} else {
				// 파폭지원.. (rfc2047 형식)
				boolean isFirefox = ((sUserAgent.toLowerCase().indexOf("firefox")) != -1) ? true : false;
				if (isFirefox) {
					response.setHeader("Content-Disposition", new StringBuilder("attachment; filename=\"=?").append(encoding).append("?Q?").append(encodeQuotedPrintable(fileName)).append("?=\";").toString());
				} else {
					// Turns each '+' in the encoded name back into a space.
					response.setHeader("Content-Disposition", new StringBuilder("attachment; filename=\"").append(encodeURLEncoding(fileName).replaceAll("\\+", " ")).append("\"").toString());
				}
			}
			response.setHeader("Content-Transfer-Encoding", "binary;");
			response.setHeader("Pragma", "no-cache;");
			response.setHeader("Expires", "-1;");

			BufferedOutputStream fout = null;

			try {
				// Writes the whole buffer at once, encoded in the configured encoding; a flush or
				// close failure is only logged.
				fout = new BufferedOutputStream(response.getOutputStream());
				ByteBuffer buffer = ByteBuffer.allocate(BUFFER_SIZE);
				buffer.flip();
				// encoded in the charset the content type names
				fout.write(strbuf.toString().getBytes(LConfigUtil.getEncoding()));
				buffer.clear();

			} catch (UnsupportedEncodingException uee) {
				// The configured encoding name is passed as the message argument.
				LExceptionPitcher.throwDevonException("FRM_FDL_003", new String[] { LConfigUtil.getEncoding() }, this.getClass(), "streamTo(File file, String alias)", uee);
			} finally {
				if (fout != null) {
					try {
						fout.flush();
						fout.close();
					} catch (Exception e) {
						LLog.devon.write(LLogUtils.toDefaultLogForm(this.getClass().getName(), "streamTo(File file, String alias)", "FRM_FDL_010", new StringBuilder(String.valueOf(LLogUtils.getBundleMessage("FRM_FDL_009"))).append(" : ").append(e).toString()));
					}
				}
			}
		} catch (IOException ioe) {
			// Failures from getOutputStream or the write itself are rethrown as FRM_POI_010.
			LExceptionPitcher.throwDevonException("FRM_POI_010", this.getClass(), "toStream(String fileName)", ioe);
		}

	}

	public void addData(Object[][] inputData) {
		setCells(inputData);
	}

	public void addData(LData inputData) {
		setCells(inputData);
	}

	public void addData(LMultiData inputData) {
		setCells(inputData);
	}

	/**
	 * Takes the column order from keySet iteration and writes values in that order. For example,
	 * keys [a,b] first give "a,b\r\n1,2\r\n", and a later record with the same keys adds only
	 * "3,4\r\n". An empty record appends nothing but resets keyList to empty.
	 */
	protected void setCells(LData inputData) {

		List eachKeyList = new ArrayList();
		Set tempSet = inputData.keySet();
		Iterator iterator = tempSet.iterator();
		int size = inputData.size();
		int count = 0;

		while (iterator.hasNext()) {
			String key = (String) iterator.next();
			eachKeyList.add(key);
		}

		// header row is written only when the key set changes
		if (!(keyList.equals(eachKeyList))) {
			for (int inx = 0; inx < size; inx++) {
				// Keys also pass through getCell, so a key that contains a comma is quoted.
				strbuf.append(getCell(new StringBuilder().append(eachKeyList.get(inx)).toString()) + (count == size - 1 ? cr : ","));
				count++;
			}
		}
		// Updated even when no header was written, so the next call compares against this record.
		keyList = eachKeyList;
		for (int inx = 0; inx < size; inx++) {
			Object value = inputData.get(keyList.get(inx));
			strbuf.append(getCell(value) + (inx == size - 1 ? cr : ","));
		}

	}

	/**
	 * Same header rule as the single-record version. Each of getDataCount rows is read through
	 * getLData in the header's key order.
	 */
	protected void setCells(LMultiData inputData) {

		List eachKeyList = new ArrayList();
		Set tempSet = inputData.keySet();
		Iterator iterator = tempSet.iterator();
		int keysize = inputData.getKeyCount();
		int count = 0;

		while (iterator.hasNext()) {
			String key = (String) iterator.next();
			eachKeyList.add(key);
		}

		if (!(keyList.equals(eachKeyList))) {
			for (int inx = 0; inx < keysize; inx++) {
				strbuf.append(getCell(new StringBuilder().append(eachKeyList.get(inx)).toString()) + (count == keysize - 1 ? cr : ","));
				count++;
			}
		}
		keyList = eachKeyList;
		inputData.setNullToInitialize(true);
		int rowsize = inputData.getDataCount();

		for (int inx = 0; inx < rowsize; inx++) {
			for (int iny = 0; iny < keysize; iny++) {
				Object value = inputData.getLData(inx).get(keyList.get(iny));
				strbuf.append(getCell(value) + (iny == keysize - 1 ? cr : ","));
			}
		}
	}

	/**
	 * Writes no header. For example, {{"a",null},{1,"x,y"}} gives "a,\r\n1,\"x,y\"\r\n". An empty
	 * array appends nothing because row 0 is never read.
	 */
	protected void setCells(Object[][] inputData) {
		int rowsize = inputData.length;

		for (int inx = 0; inx < rowsize; inx++) {
			// The width is taken from row 0 for every row, so each row needs at least that many
			// cells, and any extra cells are not written.
			int size = inputData[0].length;
			for (int iny = 0; iny < size; iny++) {
				strbuf.append(getCell(inputData[inx][iny]) + (iny == size - 1 ? cr : ","));
			}
		}
	}

	/**
	 * Always writes a header from the column labels, ignoring keyList. JDBC columns are 1-based,
	 * hence index = inx + 1. A failure is thrown as FRM_CNV_004; rows already appended stay in the
	 * buffer.
	 */
	public void setCells(ResultSet rs) throws DevonException {
		try {
			ResultSetMetaData rsmd = rs.getMetaData();
			int keysize = rsmd.getColumnCount();
			String[] keyStrs = new String[keysize];
			int[] valueTypeStrs = new int[keysize];

			int count = 0;
			for (int inx = 0; inx < keysize; inx++) {

				int index = inx + 1;
				// The header shows the naming strategy's attribute name for each column label, not
				// the raw label.
				keyStrs[inx] = LNamingFactory.getNaming().getAttributeName(rsmd.getColumnLabel(index));
				valueTypeStrs[inx] = rsmd.getColumnType(index);
				strbuf.append(getCell(keyStrs[inx]) + (count == keysize - 1 ? cr : ","));
				count++;
			}
			while (rs.next()) {
				for (int iny = 0; iny < keysize; iny++) {
					int index = iny + 1;
					// Every column is read as a String through the mapper, whatever its SQL type.
					LMapperIF mapper = new LStringMapper();
					String value = (String) mapper.getValue(rs, index);
					strbuf.append(getCell(value) + (iny == keysize - 1 ? cr : ","));
				}
			}
		} catch (Exception e) {
			LExceptionPitcher.throwDevonException("FRM_CNV_004", this.getClass(), "setCells(ResultSet rs)", e);
		}
	}

	/**
	 * null becomes an empty cell. Strings have each double quote doubled and are then trimmed,
	 * e.g. ' say "hi" ' becomes '"say ""hi"""': a string holding a quote, a comma or a line break
	 * is wrapped in quotes. Other values are appended through their toString.
	 */
	private Object getCell(Object value) {

		if (LNullUtils.isNull(value)) {
			value = "";
		}
		if (value instanceof String) {
			value = value.toString().replaceAll("\"", "\"\"").trim();
			// Trimming happens before this test, so "a\n" becomes "a" and is not quoted. (?s) lets
			// the pattern match across embedded line breaks.
			if (((String) value).matches("(?s).*[\",\r\n].*"))
				value = "\"" + value + "\"";
		}
		return value;
	}

	private void close(FileWriter writer) {
		if (writer != null) {
			try {
				// A close failure is printed to the devon log instead of being thrown, so execute
				// still returns the file.
				writer.close();
			} catch (IOException ioe) {
				ioe.printStackTrace(LLog.devon);
			}
		}
	}

	/**
	 * Each setWrite appends to the existing buffer before writing, so the file also holds any
	 * earlier data.
	 */
	public void setWrite(LData inputData) throws DevonException {
		this.addData(inputData);
		execute();
	}

	public void setWrite(LData inputData, String newFilePath) throws DevonException {
		this.addData(inputData);
		execute(newFilePath);
	}

	public void setWrite(LMultiData inputData) throws DevonException {
		this.addData(inputData);
		execute();
	}

	public void setWrite(LMultiData inputData, String newFilePath) throws DevonException {
		this.addData(inputData);
		execute(newFilePath);
	}

	public void setWrite(Object[][] inputData) throws DevonException {
		this.addData(inputData);
		execute();
	}

	public void setWrite(Object[][] inputData, String newFilePath) throws DevonException {
		this.addData(inputData);
		execute(newFilePath);
	}

}
