/*
 * Maps java.sql.Timestamp values to and from JDBC as TIMESTAMP and binds null as a typed NULL; the
 * declared OUT type string is ignored.
 */
package raltevan.persistent.autodao.map;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;

public class LTimestampMapper implements LMapperIF {
  public LTimestampMapper() {
  }

  public void setValue(PreparedStatement ps, int index, Object anObject) throws SQLException {
    if (anObject == null)
      ps.setNull(index, Types.TIMESTAMP);
    else
      ps.setTimestamp(index, (Timestamp)anObject);
  }

  /**
   * SQL NULL reads back as null, since getTimestamp returns null rather than a default value, here
   * and for OUT parameters.
   */
  public Object getValue(ResultSet rs, int index) throws SQLException {
    return rs.getTimestamp(index);
  }

  public void registerOutParameter(CallableStatement cs, int index, String type) throws SQLException {
    cs.registerOutParameter(index, Types.TIMESTAMP);
  }

  public Object getValue(CallableStatement cs, int index) throws SQLException {
    return cs.getTimestamp(index);
  }
}
