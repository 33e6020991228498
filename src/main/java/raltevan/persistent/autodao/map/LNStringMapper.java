/*
 * Maps Strings to and from national character columns. It writes with setString, reads with
 * getNString, and binds null as a VARCHAR NULL.
 */
package raltevan.persistent.autodao.map;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

public class LNStringMapper implements LMapperIF {
  public LNStringMapper() {
  }

  public void setValue(PreparedStatement ps, int index, Object anObject) throws SQLException {
    if (anObject == null)
      ps.setNull(index, Types.VARCHAR);
    else
      ps.setString(index, (String)anObject);
  }

  /**
   * SQL NULL reads back as null.
   */
  public Object getValue(ResultSet rs, int index) throws SQLException {
    return rs.getNString(index);
  }

  /**
   * Exact "NCHAR" or "NVARCHAR" selects the national type; anything else, including null,
   * registers plain VARCHAR.
   */
  public void registerOutParameter(CallableStatement cs, int index, String type) throws SQLException {
    if ("NCHAR".equals(type))
      cs.registerOutParameter(index, Types.NCHAR);
    else if ("NVARCHAR".equals(type))
      cs.registerOutParameter(index, Types.NVARCHAR);
    else
      cs.registerOutParameter(index, Types.VARCHAR);
  }

  public Object getValue(CallableStatement cs, int index) throws SQLException {
    return cs.getNString(index);
  }
}
