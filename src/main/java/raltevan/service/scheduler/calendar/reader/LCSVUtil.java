/*
 * Moves comma-separated text between files, string matrices and JDBC. toDB and toArray read a file
 * line by line and split each line with the nested CSV splitter. fromDB runs a query or walks a
 * result set into a String[][], and fromArray writes that matrix out. I/O and SQL errors are
 * handed to LExceptionPitcher with a message code, while failures during close are only logged.
 */
package raltevan.service.scheduler.calendar.reader;

import devon.core.exception.DevonException;
import devon.core.exception.LExceptionPitcher;
import devon.core.log.LLog;
import devon.core.log.LLogUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LCSVUtil
{

	/**
	 * Every line, blank ones included, runs the statement once; a blank line splits into one empty
	 * field, so only parameter 1 is set, to an empty string.
	 */
	public static void toDB(File file, PreparedStatement pstmt) throws DevonException
	{
		FileReader reader = null;
		BufferedReader bufReader = null;
		try
		{
			reader = new FileReader(file);
			bufReader = new BufferedReader(reader);
			String str = null;
			while ((str = bufReader.readLine()) != null)
			{
				// Drops the previous line's bindings so none carry over to a line with fewer
				// fields.
				pstmt.clearParameters();
				String[] result = CSV.split(str);
				for (int inx = 0, size = result.length; inx < size; inx++)
				{
					// JDBC parameters are numbered from 1, so field 0 binds to parameter 1.
					pstmt.setString(inx + 1, result[inx]);
				}
				pstmt.executeUpdate();
			}
		}
		catch (FileNotFoundException fne)
		{
			LExceptionPitcher.throwDevonException("FRM_SCH_001", new String[] { file.getAbsolutePath()}, LCSVUtil.class, "toDB(File file, PreparedStatement pstmt)", fne);
		}
		catch (IOException ioe)
		{
			LExceptionPitcher.throwDevonException("FRM_SCH_002", new String[] { file.getAbsolutePath()}, LCSVUtil.class, "toDB(File file, PreparedStatement pstmt)", ioe);
		}
		catch (SQLException se)
		{
			LExceptionPitcher.throwDevonException("FRM_SCH_003", LCSVUtil.class, "toDB(File file, PreparedStatement pstmt)", se);
		}
		finally
		{
			// Close problems are logged under FRM_SCH_004 rather than thrown, so they cannot
			// replace an exception raised in the try block.
			try
			{
				if (reader != null)
				{
					reader.close();
				}
				if (bufReader != null)
				{
					bufReader.close();
				}
			}
			catch (IOException ioe)
			{
				LLog.devon.write(LLogUtils.toDefaultLogForm(LCSVUtil.class.getName(), "toDB(File file, PreparedStatement pstmt)", new StringBuilder(String.valueOf(LLogUtils.getBundleMessage("FRM_SCH_004"))).append(" : ").append(ioe).toString()));
			}
		}
	}

	/**
	 * Each row keeps the field count of its own line, so the result can be jagged.
	 */
	public static String[][] toArray(File file) throws DevonException
	{
		FileReader  reader    = null;
		List        list      = new ArrayList();
		BufferedReader bufReader = null;
		try
		{
			reader = new FileReader(file);
			bufReader = new BufferedReader(reader);
			String str = null;
			while ((str = bufReader.readLine()) != null)
			{
				// Whitespace-only lines count as blank too.
				if (str.trim().equals("")) //빈줄은 제거한다.
				{
					continue;
				}
				list.add(CSV.split(str));
			}
		}
		catch (FileNotFoundException fne)
		{
			LExceptionPitcher.throwDevonException("FRM_SCH_001", new String[] { file.getAbsolutePath()}, LCSVUtil.class, "toArray(File file)", fne);
		}
		catch (IOException ioe)
		{
			LExceptionPitcher.throwDevonException("FRM_SCH_002", new String[] { file.getAbsolutePath()}, LCSVUtil.class, "toArray(File file)", ioe);
		}
		finally
		{
			try
			{
				if (reader != null)
				{
					reader.close();
				}
				if (bufReader != null)
				{
					bufReader.close();
				}
			}
			catch (IOException ioe)
			{
				LLog.devon.write(LLogUtils.toDefaultLogForm(LCSVUtil.class.getName(), "toArray(File file)", new StringBuilder(String.valueOf(LLogUtils.getBundleMessage("FRM_SCH_004"))).append(" : ").append(ioe).toString()));
			}
		}
		// An empty or all-blank file yields a zero-length array.
		return (String[][]) list.toArray(new String[0][0]);
	}

	/**
	 * Writes each row as its values joined by commas, trimmed, with null written as empty; rows
	 * are separated by CRLF with none after the last, so {{"a"," b "},{null,"c"}} becomes a,b then
	 * ,c. No quoting is added.
	 */
	public static void fromArray(File file, String[][] matrix) throws DevonException
	{
		FileWriter writer = null;
		try
		{
			// createNewFile only creates a missing file; the FileWriter then truncates any
			// existing content.
			file.createNewFile();
			writer = new FileWriter(file);
			for (int inx = 0; inx < matrix.length; inx++)
			{
				int length = matrix[inx].length;
				StringBuffer strbuf = new StringBuffer();
				for (int iny = 0; iny < matrix[inx].length; iny++)
				{
					strbuf.append(new StringBuilder(String.valueOf(matrix[inx][iny] == null ? "" : matrix[inx][iny].trim())).append((iny < length - 1 ? "," : "")).toString());
				}
				strbuf.append((inx < matrix.length - 1 ? "\r\n" : ""));
				writer.write(strbuf.toString());
			}
			writer.flush();
		}
		catch (FileNotFoundException se)
		{
			LExceptionPitcher.throwDevonException("FRM_SCH_001", new String[] { file.getAbsolutePath()}, LCSVUtil.class, "fromArray(File file, String[][] matrix)", se);
		}
		catch (IOException ioe)
		{
			LExceptionPitcher.throwDevonException("FRM_SCH_006", new String[] { file.getAbsolutePath()}, LCSVUtil.class, "fromArray(File file, String[][] matrix)", ioe);
		}
		finally
		{
			if (writer != null)
			{
				try
				{
					writer.close();
				}
				catch (IOException ioe)
				{
					LLog.devon.write(LLogUtils.toDefaultLogForm(LCSVUtil.class.getName(), "fromArray(File file, String[][] matrix)", new StringBuilder(String.valueOf(LLogUtils.getBundleMessage("FRM_SCH_004"))).append(" : ").append(ioe).toString()));
				}
			}
		}
	}

	public static void fromDB(File file, ResultSet resultSet) throws DevonException
	{
		fromArray(file, getMatrix(resultSet));
	}

	public static void fromDB(File file, PreparedStatement pstmt) throws DevonException
	{
		fromArray(file, getMatrix(pstmt));
	}

	/**
	 * The result set is closed in finally, only after getMatrix has copied every row into strings.
	 */
	private static String[][] getMatrix(PreparedStatement pstmt) throws DevonException
	{
		ResultSet resultSet = null;
		try
		{
			resultSet = pstmt.executeQuery();
			return getMatrix(resultSet);
		}
		catch (SQLException se)
		{
			LExceptionPitcher.throwDevonException("FRM_SCH_003", LCSVUtil.class, "getMatrix(PreparedStatement pstmt)", se);
		}
		finally
		{
			if (resultSet != null)
			{
				try
				{
					resultSet.close();
				}
				catch (SQLException se)
				{
					LLog.devon.write(LLogUtils.toDefaultLogForm(LCSVUtil.class.getName(), "getMatrix(PreparedStatement pstmt)", new StringBuilder(String.valueOf(LLogUtils.getBundleMessage("FRM_SCH_007"))).append(" : ").append(se).toString()));
				}
			}
		}
		return null;
	}

	/**
	 * Each row becomes a String[] as wide as the metadata's column count; SQL NULL comes back from
	 * getString as null, which fromArray writes as an empty field.
	 */
	private static String[][] getMatrix(ResultSet resultSet) throws DevonException
	{
		List list = new ArrayList();
		try
		{
			ResultSetMetaData mData = resultSet.getMetaData();
			int size = mData.getColumnCount();
			while (resultSet.next())
			{
				String[] strArray = new String[size];
				for (int inx = 0; inx < size; inx++)
				{
					strArray[inx] = resultSet.getString(inx + 1);
				}
				list.add(strArray);
			}
		}
		catch (SQLException se)
		{
			LExceptionPitcher.throwDevonException("FRM_SCH_003", LCSVUtil.class, "getMatrix(ResultSet rs)", se);
		}
		return (String[][]) list.toArray(new String[0][0]);
	}

	public static class CSV
	{

		/**
		 * Matches a comma only when an even number of double quotes follows it to the end of the
		 * line, that is, a comma outside any quoted section: a,"b,c",d splits into a, "b,c" and d,
		 * with the quotes kept.
		 */
		private static String csvRe         = ",(?=([^\\\"]*\"[^\"]*\")*(?![^\"]*\"))";
		/**
		 * Only runs of three double quotes are stripped from each field; single surrounding quotes
		 * stay.
		 */
		private static String rmTripleDoubleQuoteRe = "\"\"\"";

		public static String[] split(String inputString)
		{
			List      list = new ArrayList();
			Pattern pattern = Pattern.compile(csvRe);
			int     start = 0;
			Matcher matcher = pattern.matcher(inputString);
			while(matcher.find())
			{
				String matched = inputString.substring(start, matcher.start());
				start = matcher.end();
				matched = matched.replaceAll(rmTripleDoubleQuoteRe, ""); //따옴표 제거.
				list.add(matched);
			}
			// The text after the last match is always added, so a line with no comma gives one
			// field and a trailing comma gives an empty last field.
			list.add(inputString.substring(start).replaceAll(rmTripleDoubleQuoteRe, ""));
			return (String[]) list.toArray(new String[0]);
		}

	}
}
