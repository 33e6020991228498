/*
 * Maps Float values to and from JDBC under the REAL type code and binds null as a typed NULL; the
 * declared OUT type string is ignored.
 */
package raltevan.persistent.autodao.map;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

public class LFloatMapper implements LMapperIF {
  public LFloatMapper() {
  }

  public void setValue(PreparedStatement ps, int index, Object anObject) throws SQLException {
    if (anObject == null)
      ps.setNull(index, Types.REAL);
    else
      ps.setFloat(index, ((Float)anObject).floatValue());
  }

  /**
   * getFloat yields 0 for SQL NULL, so a NULL column reads as a Float of 0.0 rather than null,
   * here and for OUT parameters.
   */
  public Object getValue(ResultSet rs, int index) throws SQLException {
    return new Float(rs.getFloat(index));
  }

  public void registerOutParameter(CallableStatement cs, int index, String type) throws SQLException {
    cs.registerOutParameter(index, Types.REAL);
  }

  public Object getValue(CallableStatement cs, int index) throws SQLException {
    return new Float(cs.getFloat(index));
  }
}
