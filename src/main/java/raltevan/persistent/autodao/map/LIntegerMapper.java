/*
 * Maps Integer values to and from JDBC as INTEGER and binds null as a typed NULL; the declared OUT
 * type string is ignored.
 */
package raltevan.persistent.autodao.map;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

public class LIntegerMapper implements LMapperIF {
  public LIntegerMapper() {
  }

  public void setValue(PreparedStatement ps, int index, Object anObject) throws SQLException {
    if (anObject == null)
      ps.setNull(index, Types.INTEGER);
    else
      ps.setInt(index, ((Integer)anObject).intValue());
  }

  /**
   * getInt yields 0 for SQL NULL, so a NULL column reads as an Integer of 0 rather than null, here
   * and for OUT parameters.
   */
  public Object getValue(ResultSet rs, int index) throws SQLException {
    return new Integer(rs.getInt(index));
  }

  public void registerOutParameter(CallableStatement cs, int index, String type) throws SQLException {
    cs.registerOutParameter(index, Types.INTEGER);
  }

  public Object getValue(CallableStatement cs, int index) throws SQLException {
    return new Integer(cs.getInt(index));
  }
}
