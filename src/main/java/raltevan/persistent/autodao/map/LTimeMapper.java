/*
 * Maps java.sql.Time values to and from JDBC as TIME and binds null as a typed NULL; the declared
 * OUT type string is ignored.
 */
package raltevan.persistent.autodao.map;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Types;

public class LTimeMapper implements LMapperIF {
  public LTimeMapper() {
  }

  public void setValue(PreparedStatement ps, int index, Object anObject) throws SQLException {
    if (anObject == null)
      ps.setNull(index, Types.TIME);
    else
      ps.setTime(index, (Time)anObject);
  }

  /**
   * SQL NULL reads back as null, since getTime returns null rather than a default value.
   */
  public Object getValue(ResultSet rs, int index) throws SQLException {
    return rs.getTime(index);
  }

  public void registerOutParameter(CallableStatement cs, int index, String type) throws SQLException {
    cs.registerOutParameter(index, Types.TIME);
  }

  public Object getValue(CallableStatement cs, int index) throws SQLException {
    return cs.getTime(index);
  }
}
