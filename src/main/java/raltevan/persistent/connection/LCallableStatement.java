/*
 * Wraps a CallableStatement so stored-procedure calls get the same timing and bind-value trace as
 * prepared statements. The execute, batch and index set* methods are inherited and log through the
 * superclass's own reference to this same statement. Every method declared here passes straight to
 * cstmt with no logging. Values bound by parameter name never reach params, so the trace of a call
 * shows only values bound by index. OUT values are read from cstmt after one of the inherited
 * execute methods has run and been traced.
 */
package raltevan.persistent.connection;

import java.sql.CallableStatement;
import java.sql.SQLException;

/**
 * SQL trace용 CallableStatement wrapper (LConnection.prepareCall()이 만든다).
 * <p />
 * 실행과 인덱스 바인드 값의 기록은 LPreparedStatement와 같고, CallableStatement 고유의
 * 메소드(OUT 파라미터, 이름 바인드)는 원래 statement에 위임한다.
 */
public class LCallableStatement extends LPreparedStatement implements CallableStatement {

	/**
	 * Holds the same object that is passed to super. It is kept here typed as CallableStatement
	 * because the superclass field is private and typed only as PreparedStatement, and the
	 * OUT-parameter and named-bind methods need the wider type.
	 */
	private final CallableStatement cstmt;

	/**
	 * sql and logger are only stored by the superclass for later trace lines, and the statement
	 * itself is not touched, so building the wrapper runs no SQL.
	 */
	LCallableStatement(CallableStatement cstmt, String sql, String logger) {
		super(cstmt, sql, logger);
		this.cstmt = cstmt;
	}

	/**
	 * Getters by name and by index read OUT or INOUT values straight from cstmt. They neither
	 * touch params nor write a trace line, so reading results adds no logging.
	 */
	public java.sql.Array getArray(String arg0) throws SQLException {
		return cstmt.getArray(arg0);
	}

	public java.sql.Array getArray(int arg0) throws SQLException {
		return cstmt.getArray(arg0);
	}

	public java.math.BigDecimal getBigDecimal(String arg0) throws SQLException {
		return cstmt.getBigDecimal(arg0);
	}

	/**
	 * The two-int form passes both the index and the scale unchanged to the driver's matching
	 * overload.
	 */
	public java.math.BigDecimal getBigDecimal(int arg0, int arg1) throws SQLException {
		return cstmt.getBigDecimal(arg0, arg1);
	}

	public java.math.BigDecimal getBigDecimal(int arg0) throws SQLException {
		return cstmt.getBigDecimal(arg0);
	}

	/**
	 * LOB getters return the driver's own Blob or Clob object, not a wrapper, so work done on it
	 * is not traced.
	 */
	public java.sql.Blob getBlob(String arg0) throws SQLException {
		return cstmt.getBlob(arg0);
	}

	public java.sql.Blob getBlob(int arg0) throws SQLException {
		return cstmt.getBlob(arg0);
	}

	public boolean getBoolean(String arg0) throws SQLException {
		return cstmt.getBoolean(arg0);
	}

	public boolean getBoolean(int arg0) throws SQLException {
		return cstmt.getBoolean(arg0);
	}

	public byte getByte(String arg0) throws SQLException {
		return cstmt.getByte(arg0);
	}

	public byte getByte(int arg0) throws SQLException {
		return cstmt.getByte(arg0);
	}

	public byte[] getBytes(String arg0) throws SQLException {
		return cstmt.getBytes(arg0);
	}

	public byte[] getBytes(int arg0) throws SQLException {
		return cstmt.getBytes(arg0);
	}

	/**
	 * The returned Reader comes straight from the driver and is not wrapped, so reading from it is
	 * neither timed nor logged.
	 */
	public java.io.Reader getCharacterStream(String arg0) throws SQLException {
		return cstmt.getCharacterStream(arg0);
	}

	public java.io.Reader getCharacterStream(int arg0) throws SQLException {
		return cstmt.getCharacterStream(arg0);
	}

	public java.sql.Clob getClob(String arg0) throws SQLException {
		return cstmt.getClob(arg0);
	}

	public java.sql.Clob getClob(int arg0) throws SQLException {
		return cstmt.getClob(arg0);
	}

	/**
	 * The Calendar forms pass the caller's calendar to the driver, which uses it to build the
	 * value; the wrapper does no time-zone work of its own.
	 */
	public java.sql.Date getDate(String arg0, java.util.Calendar arg1) throws SQLException {
		return cstmt.getDate(arg0, arg1);
	}

	public java.sql.Date getDate(String arg0) throws SQLException {
		return cstmt.getDate(arg0);
	}

	public java.sql.Date getDate(int arg0, java.util.Calendar arg1) throws SQLException {
		return cstmt.getDate(arg0, arg1);
	}

	public java.sql.Date getDate(int arg0) throws SQLException {
		return cstmt.getDate(arg0);
	}

	public double getDouble(String arg0) throws SQLException {
		return cstmt.getDouble(arg0);
	}

	public double getDouble(int arg0) throws SQLException {
		return cstmt.getDouble(arg0);
	}

	public float getFloat(String arg0) throws SQLException {
		return cstmt.getFloat(arg0);
	}

	public float getFloat(int arg0) throws SQLException {
		return cstmt.getFloat(arg0);
	}

	public int getInt(String arg0) throws SQLException {
		return cstmt.getInt(arg0);
	}

	public int getInt(int arg0) throws SQLException {
		return cstmt.getInt(arg0);
	}

	public long getLong(String arg0) throws SQLException {
		return cstmt.getLong(arg0);
	}

	public long getLong(int arg0) throws SQLException {
		return cstmt.getLong(arg0);
	}

	public java.io.Reader getNCharacterStream(String arg0) throws SQLException {
		return cstmt.getNCharacterStream(arg0);
	}

	public java.io.Reader getNCharacterStream(int arg0) throws SQLException {
		return cstmt.getNCharacterStream(arg0);
	}

	public java.sql.NClob getNClob(String arg0) throws SQLException {
		return cstmt.getNClob(arg0);
	}

	public java.sql.NClob getNClob(int arg0) throws SQLException {
		return cstmt.getNClob(arg0);
	}

	public String getNString(String arg0) throws SQLException {
		return cstmt.getNString(arg0);
	}

	public String getNString(int arg0) throws SQLException {
		return cstmt.getNString(arg0);
	}

	/**
	 * The typed getObject is handed to the driver as it is. A conversion the driver cannot do
	 * comes back as the driver's SQLException, not through traceError.
	 */
	public <T> T getObject(String arg0, Class<T> arg1) throws SQLException {
		return cstmt.getObject(arg0, arg1);
	}

	/**
	 * The map form hands the caller's type map to the driver for this one read only.
	 */
	public Object getObject(String arg0, java.util.Map<String, Class<?>> arg1) throws SQLException {
		return cstmt.getObject(arg0, arg1);
	}

	public Object getObject(String arg0) throws SQLException {
		return cstmt.getObject(arg0);
	}

	public <T> T getObject(int arg0, Class<T> arg1) throws SQLException {
		return cstmt.getObject(arg0, arg1);
	}

	public Object getObject(int arg0, java.util.Map<String, Class<?>> arg1) throws SQLException {
		return cstmt.getObject(arg0, arg1);
	}

	public Object getObject(int arg0) throws SQLException {
		return cstmt.getObject(arg0);
	}

	public java.sql.Ref getRef(String arg0) throws SQLException {
		return cstmt.getRef(arg0);
	}

	public java.sql.Ref getRef(int arg0) throws SQLException {
		return cstmt.getRef(arg0);
	}

	public java.sql.RowId getRowId(String arg0) throws SQLException {
		return cstmt.getRowId(arg0);
	}

	public java.sql.RowId getRowId(int arg0) throws SQLException {
		return cstmt.getRowId(arg0);
	}

	public java.sql.SQLXML getSQLXML(String arg0) throws SQLException {
		return cstmt.getSQLXML(arg0);
	}

	public java.sql.SQLXML getSQLXML(int arg0) throws SQLException {
		return cstmt.getSQLXML(arg0);
	}

	public short getShort(String arg0) throws SQLException {
		return cstmt.getShort(arg0);
	}

	public short getShort(int arg0) throws SQLException {
		return cstmt.getShort(arg0);
	}

	public String getString(String arg0) throws SQLException {
		return cstmt.getString(arg0);
	}

	public String getString(int arg0) throws SQLException {
		return cstmt.getString(arg0);
	}

	public java.sql.Time getTime(String arg0, java.util.Calendar arg1) throws SQLException {
		return cstmt.getTime(arg0, arg1);
	}

	public java.sql.Time getTime(String arg0) throws SQLException {
		return cstmt.getTime(arg0);
	}

	public java.sql.Time getTime(int arg0, java.util.Calendar arg1) throws SQLException {
		return cstmt.getTime(arg0, arg1);
	}

	public java.sql.Time getTime(int arg0) throws SQLException {
		return cstmt.getTime(arg0);
	}

	public java.sql.Timestamp getTimestamp(String arg0, java.util.Calendar arg1) throws SQLException {
		return cstmt.getTimestamp(arg0, arg1);
	}

	public java.sql.Timestamp getTimestamp(String arg0) throws SQLException {
		return cstmt.getTimestamp(arg0);
	}

	public java.sql.Timestamp getTimestamp(int arg0, java.util.Calendar arg1) throws SQLException {
		return cstmt.getTimestamp(arg0, arg1);
	}

	public java.sql.Timestamp getTimestamp(int arg0) throws SQLException {
		return cstmt.getTimestamp(arg0);
	}

	/**
	 * getURL returns the driver's java.net.URL, and a value the driver cannot turn into a URL
	 * fails there with SQLException.
	 */
	public java.net.URL getURL(String arg0) throws SQLException {
		return cstmt.getURL(arg0);
	}

	public java.net.URL getURL(int arg0) throws SQLException {
		return cstmt.getURL(arg0);
	}

	/**
	 * registerOutParameter does not touch params, so a position used only for OUT leaves a gap
	 * there. If a later index is then set, addParam pads that gap with null.
	 */
	public void registerOutParameter(String arg0, int arg1, String arg2) throws SQLException {
		cstmt.registerOutParameter(arg0, arg1, arg2);
	}

	public void registerOutParameter(String arg0, int arg1, int arg2) throws SQLException {
		cstmt.registerOutParameter(arg0, arg1, arg2);
	}

	public void registerOutParameter(String arg0, int arg1) throws SQLException {
		cstmt.registerOutParameter(arg0, arg1);
	}

	public void registerOutParameter(int arg0, int arg1, String arg2) throws SQLException {
		cstmt.registerOutParameter(arg0, arg1, arg2);
	}

	public void registerOutParameter(int arg0, int arg1, int arg2) throws SQLException {
		cstmt.registerOutParameter(arg0, arg1, arg2);
	}

	/**
	 * Example: registerOutParameter(1, Types.VARCHAR) followed by setInt(2, 7) leaves params as
	 * [null, 7], because only the inherited set* calls reach addParam.
	 */
	public void registerOutParameter(int arg0, int arg1) throws SQLException {
		cstmt.registerOutParameter(arg0, arg1);
	}

	/**
	 * From here on, the named setters go only to cstmt. Nothing reaches addParam, so these values
	 * are absent from the params the inherited execute methods trace.
	 */
	public void setAsciiStream(String arg0, java.io.InputStream arg1, int arg2) throws SQLException {
		cstmt.setAsciiStream(arg0, arg1, arg2);
	}

	public void setAsciiStream(String arg0, java.io.InputStream arg1, long arg2) throws SQLException {
		cstmt.setAsciiStream(arg0, arg1, arg2);
	}

	public void setAsciiStream(String arg0, java.io.InputStream arg1) throws SQLException {
		cstmt.setAsciiStream(arg0, arg1);
	}

	public void setBigDecimal(String arg0, java.math.BigDecimal arg1) throws SQLException {
		cstmt.setBigDecimal(arg0, arg1);
	}

	/**
	 * The int and long length forms are separate JDBC overloads, and each is forwarded to its
	 * matching overload unchanged.
	 */
	public void setBinaryStream(String arg0, java.io.InputStream arg1, int arg2) throws SQLException {
		cstmt.setBinaryStream(arg0, arg1, arg2);
	}

	public void setBinaryStream(String arg0, java.io.InputStream arg1, long arg2) throws SQLException {
		cstmt.setBinaryStream(arg0, arg1, arg2);
	}

	public void setBinaryStream(String arg0, java.io.InputStream arg1) throws SQLException {
		cstmt.setBinaryStream(arg0, arg1);
	}

	/**
	 * The stream is handed to the driver untouched; this class neither reads nor closes it.
	 */
	public void setBlob(String arg0, java.io.InputStream arg1, long arg2) throws SQLException {
		cstmt.setBlob(arg0, arg1, arg2);
	}

	public void setBlob(String arg0, java.io.InputStream arg1) throws SQLException {
		cstmt.setBlob(arg0, arg1);
	}

	public void setBlob(String arg0, java.sql.Blob arg1) throws SQLException {
		cstmt.setBlob(arg0, arg1);
	}

	public void setBoolean(String arg0, boolean arg1) throws SQLException {
		cstmt.setBoolean(arg0, arg1);
	}

	public void setByte(String arg0, byte arg1) throws SQLException {
		cstmt.setByte(arg0, arg1);
	}

	/**
	 * The array reference goes to the driver as it is, and nothing about it is recorded here.
	 */
	public void setBytes(String arg0, byte[] arg1) throws SQLException {
		cstmt.setBytes(arg0, arg1);
	}

	public void setCharacterStream(String arg0, java.io.Reader arg1, int arg2) throws SQLException {
		cstmt.setCharacterStream(arg0, arg1, arg2);
	}

	public void setCharacterStream(String arg0, java.io.Reader arg1, long arg2) throws SQLException {
		cstmt.setCharacterStream(arg0, arg1, arg2);
	}

	public void setCharacterStream(String arg0, java.io.Reader arg1) throws SQLException {
		cstmt.setCharacterStream(arg0, arg1);
	}

	/**
	 * Readers for CLOB binds by name are likewise passed through unread and unclosed.
	 */
	public void setClob(String arg0, java.io.Reader arg1, long arg2) throws SQLException {
		cstmt.setClob(arg0, arg1, arg2);
	}

	public void setClob(String arg0, java.io.Reader arg1) throws SQLException {
		cstmt.setClob(arg0, arg1);
	}

	public void setClob(String arg0, java.sql.Clob arg1) throws SQLException {
		cstmt.setClob(arg0, arg1);
	}

	public void setDate(String arg0, java.sql.Date arg1, java.util.Calendar arg2) throws SQLException {
		cstmt.setDate(arg0, arg1, arg2);
	}

	public void setDate(String arg0, java.sql.Date arg1) throws SQLException {
		cstmt.setDate(arg0, arg1);
	}

	public void setDouble(String arg0, double arg1) throws SQLException {
		cstmt.setDouble(arg0, arg1);
	}

	public void setFloat(String arg0, float arg1) throws SQLException {
		cstmt.setFloat(arg0, arg1);
	}

	public void setInt(String arg0, int arg1) throws SQLException {
		cstmt.setInt(arg0, arg1);
	}

	public void setLong(String arg0, long arg1) throws SQLException {
		cstmt.setLong(arg0, arg1);
	}

	public void setNCharacterStream(String arg0, java.io.Reader arg1, long arg2) throws SQLException {
		cstmt.setNCharacterStream(arg0, arg1, arg2);
	}

	public void setNCharacterStream(String arg0, java.io.Reader arg1) throws SQLException {
		cstmt.setNCharacterStream(arg0, arg1);
	}

	public void setNClob(String arg0, java.io.Reader arg1, long arg2) throws SQLException {
		cstmt.setNClob(arg0, arg1, arg2);
	}

	public void setNClob(String arg0, java.io.Reader arg1) throws SQLException {
		cstmt.setNClob(arg0, arg1);
	}

	public void setNClob(String arg0, java.sql.NClob arg1) throws SQLException {
		cstmt.setNClob(arg0, arg1);
	}

	public void setNString(String arg0, String arg1) throws SQLException {
		cstmt.setNString(arg0, arg1);
	}

	/**
	 * setNull by name records nothing. The index form in LPreparedStatement instead stores a null
	 * in params at that slot.
	 */
	public void setNull(String arg0, int arg1, String arg2) throws SQLException {
		cstmt.setNull(arg0, arg1, arg2);
	}

	public void setNull(String arg0, int arg1) throws SQLException {
		cstmt.setNull(arg0, arg1);
	}

	public void setObject(String arg0, Object arg1, int arg2, int arg3) throws SQLException {
		cstmt.setObject(arg0, arg1, arg2, arg3);
	}

	public void setObject(String arg0, Object arg1, int arg2) throws SQLException {
		cstmt.setObject(arg0, arg1, arg2);
	}

	/**
	 * setObject by name passes the object, and any target type and scale, straight to the driver,
	 * which does any conversion.
	 */
	public void setObject(String arg0, Object arg1) throws SQLException {
		cstmt.setObject(arg0, arg1);
	}

	public void setRowId(String arg0, java.sql.RowId arg1) throws SQLException {
		cstmt.setRowId(arg0, arg1);
	}

	public void setSQLXML(String arg0, java.sql.SQLXML arg1) throws SQLException {
		cstmt.setSQLXML(arg0, arg1);
	}

	public void setShort(String arg0, short arg1) throws SQLException {
		cstmt.setShort(arg0, arg1);
	}

	/**
	 * Whether named and index binds may be mixed in one call is left to the driver to accept or
	 * refuse; this method only forwards.
	 */
	public void setString(String arg0, String arg1) throws SQLException {
		cstmt.setString(arg0, arg1);
	}

	/**
	 * The Calendar forms of the named time and timestamp setters also reach the driver unchanged.
	 */
	public void setTime(String arg0, java.sql.Time arg1, java.util.Calendar arg2) throws SQLException {
		cstmt.setTime(arg0, arg1, arg2);
	}

	public void setTime(String arg0, java.sql.Time arg1) throws SQLException {
		cstmt.setTime(arg0, arg1);
	}

	public void setTimestamp(String arg0, java.sql.Timestamp arg1, java.util.Calendar arg2) throws SQLException {
		cstmt.setTimestamp(arg0, arg1, arg2);
	}

	public void setTimestamp(String arg0, java.sql.Timestamp arg1) throws SQLException {
		cstmt.setTimestamp(arg0, arg1);
	}

	public void setURL(String arg0, java.net.URL arg1) throws SQLException {
		cstmt.setURL(arg0, arg1);
	}

	/**
	 * wasNull reports on the last getter called on cstmt. Every getter here goes to that same
	 * cstmt, so the getter-then-wasNull pair keeps its JDBC meaning through the wrapper.
	 */
	public boolean wasNull() throws SQLException {
		return cstmt.wasNull();
	}
}
