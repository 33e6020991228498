/*
 * Maps Strings to and from JDBC character columns with setString and getString, binding null as a
 * VARCHAR NULL.
 */
package raltevan.persistent.autodao.map;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

public class LStringMapper implements LMapperIF {
  public LStringMapper() {
  }

  /**
   * A value that is not a String throws ClassCastException on the cast.
   */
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
    return rs.getString(index);
  }

  /**
   * Chooses CHAR, VARCHAR or LONGVARCHAR by exact, case-sensitive name; any other string,
   * including null, registers VARCHAR.
   */
  public void registerOutParameter(CallableStatement cs, int index, String type) throws SQLException {
    if ("CHAR".equals(type))
      cs.registerOutParameter(index, Types.CHAR);
    else if ("VARCHAR".equals(type))
      cs.registerOutParameter(index, Types.VARCHAR);
    else if ("LONGVARCHAR".equals(type))
      cs.registerOutParameter(index, Types.LONGVARCHAR);
    else
      cs.registerOutParameter(index, Types.VARCHAR);
  }

  public Object getValue(CallableStatement cs, int index) throws SQLException {
    return cs.getString(index);
  }
}
