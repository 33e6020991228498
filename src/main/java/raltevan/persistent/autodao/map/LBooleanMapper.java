/*
 * Maps Boolean values to and from JDBC and binds null as a BOOLEAN NULL.
 */
package raltevan.persistent.autodao.map;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

public class LBooleanMapper implements LMapperIF {
  public LBooleanMapper() {
  }

  public void setValue(PreparedStatement ps, int index, Object anObject) throws SQLException {
    if (anObject == null)
      ps.setNull(index, Types.BOOLEAN);
    else
      ps.setBoolean(index, ((Boolean)anObject).booleanValue());
  }

  /**
   * getBoolean yields false for SQL NULL, so a NULL column reads as Boolean.FALSE rather than
   * null, here and for OUT parameters.
   */
  public Object getValue(ResultSet rs, int index) throws SQLException {
    return Boolean.valueOf(rs.getBoolean(index));
  }

  /**
   * Only the exact strings "BIT" and "BOOLEAN" register anything; any other type string, including
   * null, leaves the parameter unregistered.
   */
  public void registerOutParameter(CallableStatement cs, int index, String type) throws SQLException {
    if ("BIT".equals(type))
      cs.registerOutParameter(index, Types.BIT);
    else if ("BOOLEAN".equals(type))
      cs.registerOutParameter(index, Types.BOOLEAN);
  }

  public Object getValue(CallableStatement cs, int index) throws SQLException {
    return Boolean.valueOf(cs.getBoolean(index));
  }
}
