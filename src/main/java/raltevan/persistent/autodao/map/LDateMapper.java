/*
 * Maps java.sql.Date values to and from JDBC as DATE and binds null as a typed NULL; the declared
 * OUT type string is ignored.
 */
package raltevan.persistent.autodao.map;

import java.sql.CallableStatement;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

public class LDateMapper implements LMapperIF {
  public LDateMapper() {
  }

  public void setValue(PreparedStatement ps, int index, Object anObject) throws SQLException {
    if (anObject == null)
      ps.setNull(index, Types.DATE);
    else
      ps.setDate(index, (Date)anObject);
  }

  /**
   * SQL NULL reads back as null, since getDate returns null rather than a default value.
   */
  public Object getValue(ResultSet rs, int index) throws SQLException {
    return rs.getDate(index);
  }

  public void registerOutParameter(CallableStatement cs, int index, String type) throws SQLException {
    cs.registerOutParameter(index, Types.DATE);
  }

  public Object getValue(CallableStatement cs, int index) throws SQLException {
    return cs.getDate(index);
  }
}
