/*
 * Maps byte arrays to and from JDBC binary types, binding null as a VARBINARY NULL and reading
 * values back with getBytes.
 */
package raltevan.persistent.autodao.map;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

public class LBytesMapper implements LMapperIF {
  public LBytesMapper() {
  }

  public void setValue(PreparedStatement ps, int index, Object anObject) throws SQLException {
    if (anObject == null)
      ps.setNull(index, Types.VARBINARY);
    else
      ps.setBytes(index, (byte[])anObject);
  }

  /**
   * SQL NULL comes back as null here, unlike the zero values the numeric mappers return.
   */
  public Object getValue(ResultSet rs, int index) throws SQLException {
    return rs.getBytes(index);
  }

  /**
   * Picks BINARY, VARBINARY or LONGVARBINARY by exact, case-sensitive name. Any other string,
   * including null or a lowercase name, falls back to VARBINARY.
   */
  public void registerOutParameter(CallableStatement cs, int index, String type) throws SQLException {
    if ("BINARY".equals(type))
      cs.registerOutParameter(index, Types.BINARY);
    else if ("VARBINARY".equals(type))
      cs.registerOutParameter(index, Types.VARBINARY);
    else if ("LONGVARBINARY".equals(type))
      cs.registerOutParameter(index, Types.LONGVARBINARY);
    else
      cs.registerOutParameter(index, Types.VARBINARY);
  }

  public Object getValue(CallableStatement cs, int index) throws SQLException {
    return cs.getBytes(index);
  }
}
