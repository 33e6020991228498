/*
 * Maps Byte values to and from JDBC as TINYINT and binds null as a typed NULL; the declared OUT
 * type string is ignored.
 */
package raltevan.persistent.autodao.map;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

public class LByteMapper implements LMapperIF {
  public LByteMapper() {
  }

  public void setValue(PreparedStatement ps, int index, Object anObject) throws SQLException {
    if (anObject == null)
      ps.setNull(index, Types.TINYINT);
    else
      ps.setByte(index, ((Byte)anObject).byteValue());
  }

  /**
   * getByte yields 0 for SQL NULL, so a NULL column reads as a Byte of 0 rather than null, here
   * and for OUT parameters.
   */
  public Object getValue(ResultSet rs, int index) throws SQLException {
    return new Byte(rs.getByte(index));
  }

  public void registerOutParameter(CallableStatement cs, int index, String type) throws SQLException {
    cs.registerOutParameter(index, Types.TINYINT);
  }

  public Object getValue(CallableStatement cs, int index) throws SQLException {
    return new Byte(cs.getByte(index));
  }

}
