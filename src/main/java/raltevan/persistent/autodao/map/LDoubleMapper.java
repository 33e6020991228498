/*
 * Maps Double values to and from JDBC as DOUBLE and binds null as a typed NULL; the declared OUT
 * type string is ignored.
 */
package raltevan.persistent.autodao.map;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

public class LDoubleMapper implements LMapperIF {
  public LDoubleMapper() {
  }

  public void setValue(PreparedStatement ps, int index, Object anObject) throws SQLException {
    if (anObject == null)
      ps.setNull(index, Types.DOUBLE);
    else
      ps.setDouble(index, ((Double)anObject).doubleValue());
  }

  /**
   * getDouble yields 0.0 for SQL NULL, so a NULL column reads as a Double of 0.0 rather than null,
   * here and for OUT parameters.
   */
  public Object getValue(ResultSet rs, int index) throws SQLException {
    return new Double(rs.getDouble(index));
  }

  public void registerOutParameter(CallableStatement cs, int index, String type) throws SQLException {
    cs.registerOutParameter(index, Types.DOUBLE);
  }

  public Object getValue(CallableStatement cs, int index) throws SQLException {
    return new Double(cs.getDouble(index));
  }
}
