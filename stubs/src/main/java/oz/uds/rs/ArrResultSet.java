// Stand-in for the OZ Report Server's array-backed result set (oz.uds.rs.ArrResultSet; proprietary,
// served by no registry), written from its caller raltevan.bridge.ozx.uds.OzXUdsConverter, which
// hands the report server the rows a framework action computed. A read-only, scrollable
// java.sql.ResultSet over column names, column types (java.sql.Types codes, or their JDBC names
// such as "VARCHAR") and rows of text. The getters convert a value's text by the asked type
// (getObject by the column's type: Integer, Long, BigDecimal, Double, Float, Boolean,
// java.sql.Date/Time/Timestamp in their JDBC escape forms, byte[] for binary columns); a binary
// column (BINARY, VARBINARY, LONGVARBINARY, BLOB) holds its bytes as Base64 text. A null text is
// SQL NULL. The update methods throw (CONCUR_READ_ONLY).
package oz.uds.rs;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.JDBCType;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.Base64;
import java.util.Calendar;
import java.util.Map;

import javax.sql.rowset.serial.SerialBlob;
import javax.sql.rowset.serial.SerialClob;

/**
 * Reads every cell as text at the cursor and converts it only when a getter asks. getString,
 * getBytes, the streams and getClob take the text as stored, while the number, boolean, date, time
 * and URL getters trim it first and treat blank text as SQL NULL: a cell of two spaces gives
 * getString the two spaces with wasNull false, but gives getInt 0 with wasNull true. getObject
 * picks one of these getters by the column's Types code, and the inner MetaData class answers from
 * the same column and row arrays.
 */
public class ArrResultSet implements ResultSet {

	private final String[] columns;

	private final int[] types;

	private final String[][] rows;

	/** the current row: -1 before the first, rows.length after the last */
	private int cursor = -1;

	private boolean wasNull;

	private boolean closed;

	private int fetchSize;

	public ArrResultSet(String[] columns, String[] typeNames, String[][] rows) {
		this.columns = columns;
		this.types = new int[typeNames.length];
		for (int i = 0; i < typeNames.length; i++)
			types[i] = typeOf(typeNames[i]);
		this.rows = rows;
	}

	public ArrResultSet(String[] columns, int[] types, String[][] rows) {
		this.columns = columns;
		this.types = types;
		this.rows = rows;
	}

	/** the java.sql.Types code of a JDBC type name, VARCHAR for an unknown one */
	private static int typeOf(String name) {
		try {
			return JDBCType.valueOf(name.trim().toUpperCase()).getVendorTypeNumber().intValue();
		} catch (IllegalArgumentException e) {
			return Types.VARCHAR;
		}
	}

	private static boolean isBinary(int type) {
		return type == Types.BINARY || type == Types.VARBINARY || type == Types.LONGVARBINARY || type == Types.BLOB;
	}

	private static SQLException readOnly() {
		return new SQLFeatureNotSupportedException("ArrResultSet is read-only");
	}

	private void checkOpen() throws SQLException {
		if (closed)
			throw new SQLException("ArrResultSet is closed");
	}

	private void checkColumn(int columnIndex) throws SQLException {
		checkOpen();
		if (columnIndex < 1 || columnIndex > columns.length)
			throw new SQLException("column index " + columnIndex + " out of 1.." + columns.length);
	}

	/** the text at the current row, recording wasNull */
	private String text(int columnIndex) throws SQLException {
		checkColumn(columnIndex);
		if (cursor < 0 || cursor >= rows.length)
			throw new SQLException("no current row");
		String[] row = rows[cursor];
		String value = columnIndex <= row.length ? row[columnIndex - 1] : null;
		wasNull = value == null;
		return value;
	}

	/** the text trimmed, null for SQL NULL or an empty text (a number or date read as NULL) */
	private String value(int columnIndex) throws SQLException {
		String value = text(columnIndex);
		if (value == null || value.trim().length() == 0) {
			wasNull = true;
			return null;
		}
		return value.trim();
	}

	private SQLException conversion(int columnIndex, String value, String to, Exception cause) {
		return new SQLException("column " + columns[columnIndex - 1] + ": cannot read '" + value + "' as " + to, cause);
	}

	private BigDecimal decimal(int columnIndex) throws SQLException {
		String value = value(columnIndex);
		if (value == null)
			return null;
		try {
			return new BigDecimal(value);
		} catch (NumberFormatException e) {
			throw conversion(columnIndex, value, "a number", e);
		}
	}

	private static Calendar nonNull(Calendar cal) {
		return cal == null ? Calendar.getInstance() : cal;
	}

	/** the millis of a date-time read in cal's time zone */
	private static long millis(LocalDateTime time, Calendar cal) {
		Calendar c = (Calendar) nonNull(cal).clone();
		c.clear();
		c.set(time.getYear(), time.getMonthValue() - 1, time.getDayOfMonth(), time.getHour(), time.getMinute(),
				time.getSecond());
		return c.getTimeInMillis() + time.getNano() / 1000000;
	}

	/** a date-time text: "yyyy-MM-dd HH:mm:ss[.f...]", "yyyy-MM-dd" or "HH:mm:ss" */
	private LocalDateTime dateTime(int columnIndex, String value) throws SQLException {
		try {
			if (value.indexOf('-') < 0)
				return LocalTime.parse(value).atDate(LocalDate.of(1970, 1, 1));
			if (value.indexOf(':') < 0)
				return LocalDate.parse(value).atStartOfDay();
			return LocalDateTime.parse(value.replace(' ', 'T'));
		} catch (RuntimeException e) {
			throw conversion(columnIndex, value, "a date or time", e);
		}
	}

	public boolean next() throws SQLException {
		checkOpen();
		if (cursor < rows.length)
			cursor++;
		return cursor < rows.length;
	}

	public boolean previous() throws SQLException {
		checkOpen();
		if (cursor >= 0)
			cursor--;
		return cursor >= 0;
	}

	public boolean first() throws SQLException {
		return absolute(1);
	}

	public boolean last() throws SQLException {
		return absolute(-1);
	}

	public void beforeFirst() throws SQLException {
		checkOpen();
		cursor = -1;
	}

	public void afterLast() throws SQLException {
		checkOpen();
		cursor = rows.length;
	}

	/**
	 * Row 0 leaves the cursor after the last row here (index = rows.length + 0) and returns false,
	 * whereas the JDBC contract moves it before the first row; with 3 rows, absolute(0) sets
	 * cursor to 3, not -1.
	 */
	public boolean absolute(int row) throws SQLException {
		checkOpen();
		int index = row > 0 ? row - 1 : rows.length + row;
		cursor = index < 0 ? -1 : Math.min(index, rows.length);
		return cursor >= 0 && cursor < rows.length;
	}

	public boolean relative(int rows) throws SQLException {
		checkOpen();
		if (cursor < 0 || cursor >= this.rows.length)
			throw new SQLException("no current row");
		int target = cursor + rows;
		cursor = target < 0 ? -1 : Math.min(target, this.rows.length);
		return cursor >= 0 && cursor < this.rows.length;
	}

	public boolean isBeforeFirst() throws SQLException {
		checkOpen();
		return cursor < 0 && rows.length > 0;
	}

	public boolean isAfterLast() throws SQLException {
		checkOpen();
		return cursor >= rows.length && rows.length > 0;
	}

	public boolean isFirst() throws SQLException {
		checkOpen();
		return cursor == 0 && rows.length > 0;
	}

	public boolean isLast() throws SQLException {
		checkOpen();
		return cursor == rows.length - 1 && rows.length > 0;
	}

	public int getRow() throws SQLException {
		checkOpen();
		return cursor >= 0 && cursor < rows.length ? cursor + 1 : 0;
	}

	public int findColumn(String columnLabel) throws SQLException {
		checkOpen();
		for (int i = 0; i < columns.length; i++) {
			if (columns[i].equalsIgnoreCase(columnLabel))
				return i + 1;
		}
		throw new SQLException("no column " + columnLabel);
	}

	/**
	 * Unlike the other methods here and the JDBC contract, which throws on a closed result set,
	 * this has no closed check and still gives the last reading after close().
	 */
	public boolean wasNull() throws SQLException {
		return wasNull;
	}

	public String getString(int columnIndex) throws SQLException {
		return text(columnIndex);
	}

	public String getString(String columnLabel) throws SQLException {
		return getString(findColumn(columnLabel));
	}

	public String getNString(int columnIndex) throws SQLException {
		return getString(columnIndex);
	}

	public String getNString(String columnLabel) throws SQLException {
		return getString(findColumn(columnLabel));
	}

	public boolean getBoolean(int columnIndex) throws SQLException {
		String value = value(columnIndex);
		return value != null && (value.equalsIgnoreCase("true") || value.equals("1") || value.equalsIgnoreCase("Y"));
	}

	public boolean getBoolean(String columnLabel) throws SQLException {
		return getBoolean(findColumn(columnLabel));
	}

	public byte getByte(int columnIndex) throws SQLException {
		return (byte) getLong(columnIndex);
	}

	public byte getByte(String columnLabel) throws SQLException {
		return getByte(findColumn(columnLabel));
	}

	public short getShort(int columnIndex) throws SQLException {
		return (short) getLong(columnIndex);
	}

	public short getShort(String columnLabel) throws SQLException {
		return getShort(findColumn(columnLabel));
	}

	public int getInt(int columnIndex) throws SQLException {
		return (int) getLong(columnIndex);
	}

	public int getInt(String columnLabel) throws SQLException {
		return getInt(findColumn(columnLabel));
	}

	public long getLong(int columnIndex) throws SQLException {
		BigDecimal value = decimal(columnIndex);
		return value == null ? 0L : value.longValue();
	}

	public long getLong(String columnLabel) throws SQLException {
		return getLong(findColumn(columnLabel));
	}

	public float getFloat(int columnIndex) throws SQLException {
		BigDecimal value = decimal(columnIndex);
		return value == null ? 0f : value.floatValue();
	}

	public float getFloat(String columnLabel) throws SQLException {
		return getFloat(findColumn(columnLabel));
	}

	public double getDouble(int columnIndex) throws SQLException {
		BigDecimal value = decimal(columnIndex);
		return value == null ? 0d : value.doubleValue();
	}

	public double getDouble(String columnLabel) throws SQLException {
		return getDouble(findColumn(columnLabel));
	}

	public BigDecimal getBigDecimal(int columnIndex) throws SQLException {
		return decimal(columnIndex);
	}

	public BigDecimal getBigDecimal(String columnLabel) throws SQLException {
		return getBigDecimal(findColumn(columnLabel));
	}

	public BigDecimal getBigDecimal(int columnIndex, int scale) throws SQLException {
		BigDecimal value = decimal(columnIndex);
		return value == null ? null : value.setScale(scale, RoundingMode.HALF_UP);
	}

	public BigDecimal getBigDecimal(String columnLabel, int scale) throws SQLException {
		return getBigDecimal(findColumn(columnLabel), scale);
	}

	public byte[] getBytes(int columnIndex) throws SQLException {
		String value = text(columnIndex);
		if (value == null)
			return null;
		if (!isBinary(types[columnIndex - 1]))
			return value.getBytes(StandardCharsets.UTF_8);
		try {
			return Base64.getDecoder().decode(value.trim());
		} catch (IllegalArgumentException e) {
			throw conversion(columnIndex, value, "Base64 bytes", e);
		}
	}

	public byte[] getBytes(String columnLabel) throws SQLException {
		return getBytes(findColumn(columnLabel));
	}

	public Date getDate(int columnIndex) throws SQLException {
		return getDate(columnIndex, null);
	}

	public Date getDate(String columnLabel) throws SQLException {
		return getDate(findColumn(columnLabel), null);
	}

	public Date getDate(int columnIndex, Calendar cal) throws SQLException {
		String value = value(columnIndex);
		return value == null ? null : new Date(millis(dateTime(columnIndex, value).toLocalDate().atStartOfDay(), cal));
	}

	public Date getDate(String columnLabel, Calendar cal) throws SQLException {
		return getDate(findColumn(columnLabel), cal);
	}

	public Time getTime(int columnIndex) throws SQLException {
		return getTime(columnIndex, null);
	}

	public Time getTime(String columnLabel) throws SQLException {
		return getTime(findColumn(columnLabel), null);
	}

	public Time getTime(int columnIndex, Calendar cal) throws SQLException {
		String value = value(columnIndex);
		return value == null ? null
				: new Time(millis(dateTime(columnIndex, value).toLocalTime().atDate(LocalDate.of(1970, 1, 1)), cal));
	}

	public Time getTime(String columnLabel, Calendar cal) throws SQLException {
		return getTime(findColumn(columnLabel), cal);
	}

	public Timestamp getTimestamp(int columnIndex) throws SQLException {
		return getTimestamp(columnIndex, null);
	}

	public Timestamp getTimestamp(String columnLabel) throws SQLException {
		return getTimestamp(findColumn(columnLabel), null);
	}

	public Timestamp getTimestamp(int columnIndex, Calendar cal) throws SQLException {
		String value = value(columnIndex);
		if (value == null)
			return null;
		LocalDateTime time = dateTime(columnIndex, value);
		Timestamp timestamp = new Timestamp(millis(time.withNano(0), cal));
		timestamp.setNanos(time.getNano());
		return timestamp;
	}

	public Timestamp getTimestamp(String columnLabel, Calendar cal) throws SQLException {
		return getTimestamp(findColumn(columnLabel), cal);
	}

	/** the value as the Java class of the column's type */
	public Object getObject(int columnIndex) throws SQLException {
		checkColumn(columnIndex);
		switch (types[columnIndex - 1]) {
		case Types.BIT:
		case Types.BOOLEAN:
			return value(columnIndex) == null ? null : Boolean.valueOf(getBoolean(columnIndex));
		case Types.TINYINT:
		case Types.SMALLINT:
		case Types.INTEGER:
			return value(columnIndex) == null ? null : Integer.valueOf(getInt(columnIndex));
		case Types.BIGINT:
			return value(columnIndex) == null ? null : Long.valueOf(getLong(columnIndex));
		case Types.REAL:
			return value(columnIndex) == null ? null : Float.valueOf(getFloat(columnIndex));
		case Types.FLOAT:
		case Types.DOUBLE:
			return value(columnIndex) == null ? null : Double.valueOf(getDouble(columnIndex));
		case Types.NUMERIC:
		case Types.DECIMAL:
			return getBigDecimal(columnIndex);
		case Types.DATE:
			return getDate(columnIndex);
		case Types.TIME:
			return getTime(columnIndex);
		case Types.TIMESTAMP:
			return getTimestamp(columnIndex);
		case Types.BINARY:
		case Types.VARBINARY:
		case Types.LONGVARBINARY:
		case Types.BLOB:
			return getBytes(columnIndex);
		default:
			return getString(columnIndex);
		}
	}

	public Object getObject(String columnLabel) throws SQLException {
		return getObject(findColumn(columnLabel));
	}

	public Object getObject(int columnIndex, Map<String, Class<?>> map) throws SQLException {
		return getObject(columnIndex);
	}

	public Object getObject(String columnLabel, Map<String, Class<?>> map) throws SQLException {
		return getObject(findColumn(columnLabel));
	}

	public <T> T getObject(int columnIndex, Class<T> type) throws SQLException {
		Object value;
		if (type == String.class)
			value = getString(columnIndex);
		else if (type == Integer.class)
			value = value(columnIndex) == null ? null : Integer.valueOf(getInt(columnIndex));
		else if (type == Long.class)
			value = value(columnIndex) == null ? null : Long.valueOf(getLong(columnIndex));
		else if (type == Double.class)
			value = value(columnIndex) == null ? null : Double.valueOf(getDouble(columnIndex));
		else if (type == Float.class)
			value = value(columnIndex) == null ? null : Float.valueOf(getFloat(columnIndex));
		else if (type == Boolean.class)
			value = value(columnIndex) == null ? null : Boolean.valueOf(getBoolean(columnIndex));
		else if (type == BigDecimal.class)
			value = getBigDecimal(columnIndex);
		else if (type == Date.class)
			value = getDate(columnIndex);
		else if (type == Time.class)
			value = getTime(columnIndex);
		else if (type == Timestamp.class)
			value = getTimestamp(columnIndex);
		else if (type == byte[].class)
			value = getBytes(columnIndex);
		else
			value = getObject(columnIndex);
		if (value != null && !type.isInstance(value))
			throw new SQLException("column " + columns[columnIndex - 1] + " cannot be read as " + type.getName());
		return type.cast(value);
	}

	public <T> T getObject(String columnLabel, Class<T> type) throws SQLException {
		return getObject(findColumn(columnLabel), type);
	}

	public InputStream getAsciiStream(int columnIndex) throws SQLException {
		String value = text(columnIndex);
		return value == null ? null : new ByteArrayInputStream(value.getBytes(StandardCharsets.US_ASCII));
	}

	public InputStream getAsciiStream(String columnLabel) throws SQLException {
		return getAsciiStream(findColumn(columnLabel));
	}

	public InputStream getUnicodeStream(int columnIndex) throws SQLException {
		String value = text(columnIndex);
		return value == null ? null : new ByteArrayInputStream(value.getBytes(StandardCharsets.UTF_16BE));
	}

	public InputStream getUnicodeStream(String columnLabel) throws SQLException {
		return getUnicodeStream(findColumn(columnLabel));
	}

	public InputStream getBinaryStream(int columnIndex) throws SQLException {
		byte[] value = getBytes(columnIndex);
		return value == null ? null : new ByteArrayInputStream(value);
	}

	public InputStream getBinaryStream(String columnLabel) throws SQLException {
		return getBinaryStream(findColumn(columnLabel));
	}

	public Reader getCharacterStream(int columnIndex) throws SQLException {
		String value = text(columnIndex);
		return value == null ? null : new StringReader(value);
	}

	public Reader getCharacterStream(String columnLabel) throws SQLException {
		return getCharacterStream(findColumn(columnLabel));
	}

	public Reader getNCharacterStream(int columnIndex) throws SQLException {
		return getCharacterStream(columnIndex);
	}

	public Reader getNCharacterStream(String columnLabel) throws SQLException {
		return getCharacterStream(findColumn(columnLabel));
	}

	public Blob getBlob(int columnIndex) throws SQLException {
		byte[] value = getBytes(columnIndex);
		return value == null ? null : new SerialBlob(value);
	}

	public Blob getBlob(String columnLabel) throws SQLException {
		return getBlob(findColumn(columnLabel));
	}

	public Clob getClob(int columnIndex) throws SQLException {
		String value = text(columnIndex);
		return value == null ? null : new SerialClob(value.toCharArray());
	}

	public Clob getClob(String columnLabel) throws SQLException {
		return getClob(findColumn(columnLabel));
	}

	public NClob getNClob(int columnIndex) throws SQLException {
		throw new SQLFeatureNotSupportedException("NClob");
	}

	public NClob getNClob(String columnLabel) throws SQLException {
		throw new SQLFeatureNotSupportedException("NClob");
	}

	public Ref getRef(int columnIndex) throws SQLException {
		throw new SQLFeatureNotSupportedException("Ref");
	}

	public Ref getRef(String columnLabel) throws SQLException {
		throw new SQLFeatureNotSupportedException("Ref");
	}

	public Array getArray(int columnIndex) throws SQLException {
		throw new SQLFeatureNotSupportedException("Array");
	}

	public Array getArray(String columnLabel) throws SQLException {
		throw new SQLFeatureNotSupportedException("Array");
	}

	public RowId getRowId(int columnIndex) throws SQLException {
		throw new SQLFeatureNotSupportedException("RowId");
	}

	public RowId getRowId(String columnLabel) throws SQLException {
		throw new SQLFeatureNotSupportedException("RowId");
	}

	public SQLXML getSQLXML(int columnIndex) throws SQLException {
		throw new SQLFeatureNotSupportedException("SQLXML");
	}

	public SQLXML getSQLXML(String columnLabel) throws SQLException {
		throw new SQLFeatureNotSupportedException("SQLXML");
	}

	public java.net.URL getURL(int columnIndex) throws SQLException {
		String value = value(columnIndex);
		try {
			return value == null ? null : new java.net.URL(value);
		} catch (java.net.MalformedURLException e) {
			throw conversion(columnIndex, value, "a URL", e);
		}
	}

	public java.net.URL getURL(String columnLabel) throws SQLException {
		return getURL(findColumn(columnLabel));
	}

	public ResultSetMetaData getMetaData() throws SQLException {
		checkOpen();
		return new MetaData();
	}

	public SQLWarning getWarnings() throws SQLException {
		checkOpen();
		return null;
	}

	public void clearWarnings() throws SQLException {
		checkOpen();
	}

	public String getCursorName() throws SQLException {
		throw new SQLFeatureNotSupportedException("no cursor name");
	}

	public Statement getStatement() throws SQLException {
		checkOpen();
		return null;
	}

	public int getType() throws SQLException {
		checkOpen();
		return TYPE_SCROLL_INSENSITIVE;
	}

	public int getConcurrency() throws SQLException {
		checkOpen();
		return CONCUR_READ_ONLY;
	}

	public int getHoldability() throws SQLException {
		checkOpen();
		return HOLD_CURSORS_OVER_COMMIT;
	}

	public int getFetchDirection() throws SQLException {
		checkOpen();
		return FETCH_FORWARD;
	}

	/**
	 * A valid direction is checked but not kept, so getFetchDirection still gives FETCH_FORWARD
	 * after FETCH_REVERSE, where the JDBC contract reports the current direction.
	 */
	public void setFetchDirection(int direction) throws SQLException {
		checkOpen();
		if (direction != FETCH_FORWARD && direction != FETCH_REVERSE && direction != FETCH_UNKNOWN)
			throw new SQLException("fetch direction " + direction);
	}

	public int getFetchSize() throws SQLException {
		checkOpen();
		return fetchSize;
	}

	public void setFetchSize(int rows) throws SQLException {
		checkOpen();
		if (rows < 0)
			throw new SQLException("fetch size " + rows);
		fetchSize = rows;
	}

	public boolean isClosed() throws SQLException {
		return closed;
	}

	public void close() throws SQLException {
		closed = true;
	}

	public boolean rowUpdated() throws SQLException {
		checkOpen();
		return false;
	}

	public boolean rowInserted() throws SQLException {
		checkOpen();
		return false;
	}

	public boolean rowDeleted() throws SQLException {
		checkOpen();
		return false;
	}

	public <T> T unwrap(Class<T> iface) throws SQLException {
		if (iface.isInstance(this))
			return iface.cast(this);
		throw new SQLException("not a wrapper of " + iface.getName());
	}

	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		return iface.isInstance(this);
	}

	/** the columns' names and types */
	private class MetaData implements ResultSetMetaData {

		private void check(int column) throws SQLException {
			if (column < 1 || column > columns.length)
				throw new SQLException("column index " + column + " out of 1.." + columns.length);
		}

		public int getColumnCount() throws SQLException {
			return columns.length;
		}

		public String getColumnName(int column) throws SQLException {
			check(column);
			return columns[column - 1];
		}

		public String getColumnLabel(int column) throws SQLException {
			return getColumnName(column);
		}

		public int getColumnType(int column) throws SQLException {
			check(column);
			return types[column - 1];
		}

		public String getColumnTypeName(int column) throws SQLException {
			check(column);
			try {
				return JDBCType.valueOf(types[column - 1]).getName();
			} catch (IllegalArgumentException e) {
				return "OTHER";
			}
		}

		public String getColumnClassName(int column) throws SQLException {
			switch (getColumnType(column)) {
			case Types.BIT:
			case Types.BOOLEAN:
				return Boolean.class.getName();
			case Types.TINYINT:
			case Types.SMALLINT:
			case Types.INTEGER:
				return Integer.class.getName();
			case Types.BIGINT:
				return Long.class.getName();
			case Types.REAL:
				return Float.class.getName();
			case Types.FLOAT:
			case Types.DOUBLE:
				return Double.class.getName();
			case Types.NUMERIC:
			case Types.DECIMAL:
				return BigDecimal.class.getName();
			case Types.DATE:
				return Date.class.getName();
			case Types.TIME:
				return Time.class.getName();
			case Types.TIMESTAMP:
				return Timestamp.class.getName();
			case Types.BINARY:
			case Types.VARBINARY:
			case Types.LONGVARBINARY:
			case Types.BLOB:
				return byte[].class.getName();
			default:
				return String.class.getName();
			}
		}

		/** the longest text of the column */
		public int getColumnDisplaySize(int column) throws SQLException {
			check(column);
			int size = 0;
			for (int i = 0; i < rows.length; i++) {
				String value = column <= rows[i].length ? rows[i][column - 1] : null;
				if (value != null && value.length() > size)
					size = value.length();
			}
			return size;
		}

		/**
		 * Gives the longest text rather than what the JDBC contract asks: a DECIMAL column holding
		 * "-1.25" gives 5 instead of 3 digits, and a binary column counts its Base64 characters
		 * instead of its bytes.
		 */
		public int getPrecision(int column) throws SQLException {
			return getColumnDisplaySize(column);
		}

		/**
		 * Always 0, even for a DECIMAL column whose values have digits after the point, where the
		 * JDBC contract asks for that number of digits.
		 */
		public int getScale(int column) throws SQLException {
			check(column);
			return 0;
		}

		public int isNullable(int column) throws SQLException {
			check(column);
			return columnNullableUnknown;
		}

		public boolean isSigned(int column) throws SQLException {
			switch (getColumnType(column)) {
			case Types.TINYINT:
			case Types.SMALLINT:
			case Types.INTEGER:
			case Types.BIGINT:
			case Types.REAL:
			case Types.FLOAT:
			case Types.DOUBLE:
			case Types.NUMERIC:
			case Types.DECIMAL:
				return true;
			default:
				return false;
			}
		}

		public boolean isAutoIncrement(int column) throws SQLException {
			check(column);
			return false;
		}

		public boolean isCaseSensitive(int column) throws SQLException {
			check(column);
			return true;
		}

		public boolean isSearchable(int column) throws SQLException {
			check(column);
			return false;
		}

		public boolean isCurrency(int column) throws SQLException {
			check(column);
			return false;
		}

		public boolean isReadOnly(int column) throws SQLException {
			check(column);
			return true;
		}

		public boolean isWritable(int column) throws SQLException {
			check(column);
			return false;
		}

		public boolean isDefinitelyWritable(int column) throws SQLException {
			check(column);
			return false;
		}

		public String getSchemaName(int column) throws SQLException {
			check(column);
			return "";
		}

		public String getTableName(int column) throws SQLException {
			check(column);
			return "";
		}

		public String getCatalogName(int column) throws SQLException {
			check(column);
			return "";
		}

		public <T> T unwrap(Class<T> iface) throws SQLException {
			if (iface.isInstance(this))
				return iface.cast(this);
			throw new SQLException("not a wrapper of " + iface.getName());
		}

		public boolean isWrapperFor(Class<?> iface) throws SQLException {
			return iface.isInstance(this);
		}
	}

	// ---- the update methods: the result set is read-only ----

	public void updateBytes(int columnIndex, byte[] x) throws SQLException {
		throw readOnly();
	}

	public void updateBytes(String columnLabel, byte[] x) throws SQLException {
		throw readOnly();
	}

	public void updateTime(int columnIndex, Time x) throws SQLException {
		throw readOnly();
	}

	public void updateTime(String columnLabel, Time x) throws SQLException {
		throw readOnly();
	}

	public void updateNull(int columnIndex) throws SQLException {
		throw readOnly();
	}

	public void updateNull(String columnLabel) throws SQLException {
		throw readOnly();
	}

	public void updateBoolean(int columnIndex, boolean x) throws SQLException {
		throw readOnly();
	}

	public void updateBoolean(String columnLabel, boolean x) throws SQLException {
		throw readOnly();
	}

	public void updateByte(int columnIndex, byte x) throws SQLException {
		throw readOnly();
	}

	public void updateByte(String columnLabel, byte x) throws SQLException {
		throw readOnly();
	}

	public void updateShort(int columnIndex, short x) throws SQLException {
		throw readOnly();
	}

	public void updateShort(String columnLabel, short x) throws SQLException {
		throw readOnly();
	}

	public void updateInt(int columnIndex, int x) throws SQLException {
		throw readOnly();
	}

	public void updateInt(String columnLabel, int x) throws SQLException {
		throw readOnly();
	}

	public void updateLong(String columnLabel, long x) throws SQLException {
		throw readOnly();
	}

	public void updateLong(int columnIndex, long x) throws SQLException {
		throw readOnly();
	}

	public void updateFloat(int columnIndex, float x) throws SQLException {
		throw readOnly();
	}

	public void updateFloat(String columnLabel, float x) throws SQLException {
		throw readOnly();
	}

	public void updateDouble(int columnIndex, double x) throws SQLException {
		throw readOnly();
	}

	public void updateDouble(String columnLabel, double x) throws SQLException {
		throw readOnly();
	}

	public void updateBigDecimal(String columnLabel, BigDecimal x) throws SQLException {
		throw readOnly();
	}

	public void updateBigDecimal(int columnIndex, BigDecimal x) throws SQLException {
		throw readOnly();
	}

	public void updateString(String columnLabel, String x) throws SQLException {
		throw readOnly();
	}

	public void updateString(int columnIndex, String x) throws SQLException {
		throw readOnly();
	}

	public void updateDate(String columnLabel, Date x) throws SQLException {
		throw readOnly();
	}

	public void updateDate(int columnIndex, Date x) throws SQLException {
		throw readOnly();
	}

	public void updateTimestamp(String columnLabel, Timestamp x) throws SQLException {
		throw readOnly();
	}

	public void updateTimestamp(int columnIndex, Timestamp x) throws SQLException {
		throw readOnly();
	}

	public void updateAsciiStream(String columnLabel, InputStream x, long length) throws SQLException {
		throw readOnly();
	}

	public void updateAsciiStream(int columnIndex, InputStream x, int length) throws SQLException {
		throw readOnly();
	}

	public void updateAsciiStream(int columnIndex, InputStream x, long length) throws SQLException {
		throw readOnly();
	}

	public void updateAsciiStream(int columnIndex, InputStream x) throws SQLException {
		throw readOnly();
	}

	public void updateAsciiStream(String columnLabel, InputStream x) throws SQLException {
		throw readOnly();
	}

	public void updateAsciiStream(String columnLabel, InputStream x, int length) throws SQLException {
		throw readOnly();
	}

	public void updateBinaryStream(int columnIndex, InputStream x, long length) throws SQLException {
		throw readOnly();
	}

	public void updateBinaryStream(String columnLabel, InputStream x, int length) throws SQLException {
		throw readOnly();
	}

	public void updateBinaryStream(int columnIndex, InputStream x, int length) throws SQLException {
		throw readOnly();
	}

	public void updateBinaryStream(String columnLabel, InputStream x) throws SQLException {
		throw readOnly();
	}

	public void updateBinaryStream(String columnLabel, InputStream x, long length) throws SQLException {
		throw readOnly();
	}

	public void updateBinaryStream(int columnIndex, InputStream x) throws SQLException {
		throw readOnly();
	}

	public void updateCharacterStream(int columnIndex, Reader x, long length) throws SQLException {
		throw readOnly();
	}

	public void updateCharacterStream(String columnLabel, Reader x, long length) throws SQLException {
		throw readOnly();
	}

	public void updateCharacterStream(String columnLabel, Reader x) throws SQLException {
		throw readOnly();
	}

	public void updateCharacterStream(int columnIndex, Reader x) throws SQLException {
		throw readOnly();
	}

	public void updateCharacterStream(String columnLabel, Reader x, int length) throws SQLException {
		throw readOnly();
	}

	public void updateCharacterStream(int columnIndex, Reader x, int length) throws SQLException {
		throw readOnly();
	}

	public void updateObject(String columnLabel, Object x, int length) throws SQLException {
		throw readOnly();
	}

	public void updateObject(int columnIndex, Object x) throws SQLException {
		throw readOnly();
	}

	public void updateObject(int columnIndex, Object x, int length) throws SQLException {
		throw readOnly();
	}

	public void updateObject(String columnLabel, Object x) throws SQLException {
		throw readOnly();
	}

	public void insertRow() throws SQLException {
		throw readOnly();
	}

	public void updateRow() throws SQLException {
		throw readOnly();
	}

	public void deleteRow() throws SQLException {
		throw readOnly();
	}

	public void refreshRow() throws SQLException {
		throw readOnly();
	}

	public void cancelRowUpdates() throws SQLException {
		throw readOnly();
	}

	public void moveToInsertRow() throws SQLException {
		throw readOnly();
	}

	public void moveToCurrentRow() throws SQLException {
		throw readOnly();
	}

	public void updateRef(int columnIndex, Ref x) throws SQLException {
		throw readOnly();
	}

	public void updateRef(String columnLabel, Ref x) throws SQLException {
		throw readOnly();
	}

	public void updateBlob(String columnLabel, InputStream x, long length) throws SQLException {
		throw readOnly();
	}

	public void updateBlob(String columnLabel, InputStream x) throws SQLException {
		throw readOnly();
	}

	public void updateBlob(int columnIndex, InputStream x) throws SQLException {
		throw readOnly();
	}

	public void updateBlob(int columnIndex, InputStream x, long length) throws SQLException {
		throw readOnly();
	}

	public void updateBlob(String columnLabel, Blob x) throws SQLException {
		throw readOnly();
	}

	public void updateBlob(int columnIndex, Blob x) throws SQLException {
		throw readOnly();
	}

	public void updateClob(String columnLabel, Clob x) throws SQLException {
		throw readOnly();
	}

	public void updateClob(int columnIndex, Clob x) throws SQLException {
		throw readOnly();
	}

	public void updateClob(int columnIndex, Reader x, long length) throws SQLException {
		throw readOnly();
	}

	public void updateClob(int columnIndex, Reader x) throws SQLException {
		throw readOnly();
	}

	public void updateClob(String columnLabel, Reader x) throws SQLException {
		throw readOnly();
	}

	public void updateClob(String columnLabel, Reader x, long length) throws SQLException {
		throw readOnly();
	}

	public void updateArray(int columnIndex, Array x) throws SQLException {
		throw readOnly();
	}

	public void updateArray(String columnLabel, Array x) throws SQLException {
		throw readOnly();
	}

	public void updateRowId(int columnIndex, RowId x) throws SQLException {
		throw readOnly();
	}

	public void updateRowId(String columnLabel, RowId x) throws SQLException {
		throw readOnly();
	}

	public void updateNString(String columnLabel, String x) throws SQLException {
		throw readOnly();
	}

	public void updateNString(int columnIndex, String x) throws SQLException {
		throw readOnly();
	}

	public void updateNClob(String columnLabel, Reader x) throws SQLException {
		throw readOnly();
	}

	public void updateNClob(int columnIndex, Reader x) throws SQLException {
		throw readOnly();
	}

	public void updateNClob(int columnIndex, NClob x) throws SQLException {
		throw readOnly();
	}

	public void updateNClob(String columnLabel, Reader x, long length) throws SQLException {
		throw readOnly();
	}

	public void updateNClob(String columnLabel, NClob x) throws SQLException {
		throw readOnly();
	}

	public void updateNClob(int columnIndex, Reader x, long length) throws SQLException {
		throw readOnly();
	}

	public void updateSQLXML(String columnLabel, SQLXML x) throws SQLException {
		throw readOnly();
	}

	public void updateSQLXML(int columnIndex, SQLXML x) throws SQLException {
		throw readOnly();
	}

	public void updateNCharacterStream(int columnIndex, Reader x) throws SQLException {
		throw readOnly();
	}

	public void updateNCharacterStream(String columnLabel, Reader x) throws SQLException {
		throw readOnly();
	}

	public void updateNCharacterStream(String columnLabel, Reader x, long length) throws SQLException {
		throw readOnly();
	}

	public void updateNCharacterStream(int columnIndex, Reader x, long length) throws SQLException {
		throw readOnly();
	}
}
