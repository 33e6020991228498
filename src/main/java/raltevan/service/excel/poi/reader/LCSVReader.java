/*
 * Reads a .csv file into either a table of strings or an LMultiData keyed by its header line, and
 * records a batch summary for each keyed read. initialize loads the whole file as trimmed,
 * non-empty lines joined by newlines. executeObject and executeMultiData then walk that text line
 * by line and cut each line with split, which respects double-quoted fields. The resultList of an
 * instance grows with every getMultiData call and is never cleared, so a reader used for several
 * files reports every file it has read.
 */
package raltevan.service.excel.poi.reader;

import devon.core.collection.LMultiData;
import devon.core.exception.DevonException;
import devon.core.exception.LExceptionPitcher;
import devon.core.log.LLog;
import devon.core.util.LNullUtils;
import devon.core.util.file.LFileUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LCSVReader {

    /**
     * Captures one line without its line break. It can also match an empty string at the end of
     * the text, which is why callers test group(1) before splitting.
     */
    private static Pattern linePattern = Pattern.compile("(.*)\r?\n?");

    private static final String CSV = ",(?=([^\\\"]*\"[^\"]*\")*(?![^\"]*\"))";
    private static final String RM_TRIPLE_DOUBLE_QUOTE = "\"\"\"";

    /**
     * Holds one LPOIBatchResult per getMultiData call on this instance, in call order; getResult
     * hands out this same list.
     */
    private List resultList = new ArrayList();

    /**
     * Logs the table from getObject through the debug logger, writing each cell followed by a tab
     * and ending each row with a line break.
     */
    public void print(String filePath) throws DevonException {
	String[][] table = (String[][]) getObject(filePath);

	int size = table.length;
	for (int inx = 0; inx < size; inx++) {
	    String[] row = table[inx];
	    int columnSize = row.length;
	    for (int iny = 0; iny < columnSize; iny++) {
		LLog.debug.print(new StringBuilder(String.valueOf(row[iny])).append('\t')
			.toString());
	    }
	    LLog.debug.println();
	}
    }

    /**
     * Rows are the file's non-empty lines in order, and each row holds as many cells as split
     * found, so rows can differ in length.
     */
    public Object[][] getObject(String filePath) throws DevonException {
	return executeObject(filePath);
    }

    public LMultiData getMultiData(String filePath) throws DevonException {
	return executeMultiData(filePath);
    }

    public Object[][] getReadForObject(String filePath) throws DevonException {
	return getObject(filePath);
    }

    public LMultiData getReadForDevOnData(String filePath) throws DevonException {
	return getMultiData(filePath);
    }

    /**
     * Returns the file's text with every line trimmed, blank lines dropped and lines joined by \n
     * with no trailing break; for example " a ,b ", "" and " c " become "a ,b\nc". An empty file
     * gives "". Read failures and any other exception become a DevonException coded FRM_POI_002.
     */
    private String initialize(String filePath) throws DevonException {
	FileInputStream fis = null;
	BufferedReader bufReader = null;
	StringBuffer content = new StringBuffer();

	try {
	    fis = new FileInputStream(getCSVFile(filePath));
	    // No charset is given, so bytes are decoded with the platform default charset.
	    bufReader = new BufferedReader(new InputStreamReader(fis));

	    String line = bufReader.readLine();
	    if (line == null) {
		String str = "";
		return str;
	    }
	    line = line.trim();

	    // The loop reads ahead: each pass appends the line already held and then reads the next
	    // one.
	    while (bufReader.ready()) {
		if (line.length() > 0) {
		    content.append(line).append("\n");
		}
		line = bufReader.readLine().trim();
	    }
	    // The last line read is appended here, without a trailing \n.
	    if (line.length() > 0)
		content.append(line);

	} catch (IOException ie) {
	    LExceptionPitcher.throwDevonException("FRM_POI_002", getClass(),
		    "initialize(String filePath)", ie);
	} catch (Exception e) {
	    LExceptionPitcher.throwDevonException("FRM_POI_002", getClass(),
		    "initialize(String filePath)", e);
	} finally {
	    try {
		if (!LNullUtils.isNull(bufReader))
		    bufReader.close();
	    } catch (IOException e) {
		LExceptionPitcher.throwDevonException("FRM_POI_002", getClass(),
			"initialize(String filePath)", e);
	    }
	    try {
		if (!LNullUtils.isNull(fis))
		    fis.close();
	    } catch (IOException e) {
		LExceptionPitcher.throwDevonException("FRM_POI_002", getClass(),
			"initialize(String filePath)", e);
	    }
	}
	return content.toString();
    }

    /**
     * A DevonException from reading is rewrapped as FRM_POI_001. Only lines that pass
     * LNullUtils.notNone become rows.
     */
    private String[][] executeObject(String filePath) throws DevonException {
	List list = new ArrayList();
	try {
	    String content = initialize(filePath);
	    Matcher lineMatcher = linePattern.matcher(content);

	    while (lineMatcher.find()) {
		String data = lineMatcher.group(1);
		if (LNullUtils.notNone(data)) {
		    String[] array = split(data);
		    list.add(array);
		}
	    }
	} catch (DevonException de) {
	    LExceptionPitcher.throwDevonException("FRM_POI_001", getClass(),
		    "executeObject(String filePath)", de);
	}

	return (String[][]) list.toArray(new String[0][0]);
    }

    /**
     * The LMultiData is named after the file name, chopped and stripped of its extension by
     * LFileUtil. The first non-empty line supplies the keys in column order, and each later line
     * adds one value per key. Once the whole file is read, a summary with the data and key counts
     * is appended to resultList.
     */
    private LMultiData executeMultiData(String filePath) throws DevonException {
	LMultiData mData = null;
	String fileName = LFileUtil.getWithoutExtension(LFileUtil.getFileNameChop(filePath));
	boolean isKey;
	try {
	    mData = new LMultiData(fileName);

	    isKey = true;
	    String content = initialize(filePath);
	    Matcher lineMatcher = linePattern.matcher(content);
	    List keylist = new ArrayList();
	    while (lineMatcher.find()) {
		String data = lineMatcher.group(1);
		if (LNullUtils.notNone(data)) {
		    String[] array = split(data);
		    if (isKey) {
			int size = array.length;
			for (int inx = 0; inx < size; inx++) {
			    keylist.add(array[inx]);
			}
			isKey = false;
		    } else {
			// Read to the header's width: missing fields become "", extra ones are dropped.
			int size = keylist.size();
			for (int inx = 0; inx < size; inx++) {
			    mData.add(keylist.get(inx), inx < array.length ? array[inx] : "");
			}
		    }
		}
	    }
	} catch (DevonException e) {
	    LExceptionPitcher.throwDevonException("FRM_POI_002", getClass(),
		    "executeMultiData(String filePath)", e);
	}
	LPOIBatchResult result = new LPOIBatchResult(filePath, fileName, mData
		.getDataCount(), mData.getKeyCount());
	setResult(result);
	return mData;
    }

    /**
     * Cuts at each comma that is followed by an even number of double quotes up to the end of the
     * line, which means commas outside quoted text. For example, a,"b,c",d gives a, "b,c" and d.
     * The quote marks stay in the field: only runs of three quotes are removed, and every field is
     * trimmed. The text after the last cut is always added, so a,b, gives a, b and an empty field.
     */
    private String[] split(String line) {
	List list = new ArrayList();

	Pattern pattern = Pattern.compile(",(?=([^\\\"]*\"[^\"]*\")*(?![^\"]*\"))");

	int start = 0;
	Matcher matcher = pattern.matcher(line);
	while (matcher.find()) {
	    String matched = line.substring(start, matcher.start());
	    start = matcher.end();
	    matched = matched.replaceAll(RM_TRIPLE_DOUBLE_QUOTE, "");
	    list.add(matched.trim());
	}
	list.add(line.substring(start).replaceAll(RM_TRIPLE_DOUBLE_QUOTE, "").trim());

	return (String[]) list.toArray(new String[0]);
    }

    /**
     * Accepts only a path whose extension is csv, in any letter case, and that names an existing
     * regular file; either failure raises FRM_POI_010.
     */
    private File getCSVFile(String filePath) throws DevonException {
	File outputFile = new File(filePath);
	if (!LFileUtil.getExtension(outputFile.getName()).equalsIgnoreCase("csv")) {
	    LExceptionPitcher.throwDevonException("FRM_POI_010", getClass(),
		    "getCSVFile(String filePath)");
	}
	if (!outputFile.isFile()) {
	    LExceptionPitcher.throwDevonException("FRM_POI_010", getClass(),
		    "getCSVFile(String filePath)");
	}
	return outputFile;
    }

    /**
     * Returns the live list, so callers also see results added later.
     */
    public List getResult() {
	return this.resultList;
    }

    private void setResult(LPOIBatchResult result) {
	this.resultList.add(result);
    }
}
