/*
 * Maps Short values to and from JDBC as SMALLINT and binds null as a typed NULL; the declared OUT
 * type string is ignored.
 */
package raltevan.persistent.autodao.map;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

public class LShortMapper implements LMapperIF {
  public LShortMapper() {
  }

  public void setValue(PreparedStatement ps, int index, Object anObject) throws SQLException {
    if (anObject == null)
      ps.setNull(index, Types.SMALLINT);
    else
      ps.setShort(index, ((Short)anObject).shortValue());
  }

  /**
   * getShort yields 0 for SQL NULL, so a NULL column reads as a Short of 0 rather than null, here
   * and for OUT parameters.
   */
  public Object getValue(ResultSet rs, int index) throws SQLException {
    return new Short(rs.getShort(index));
  }

  public void registerOutParameter(CallableStatement cs, int index, String type) throws SQLException {
    cs.registerOutParameter(index, Types.SMALLINT);
  }

  public Object getValue(CallableStatement cs, int index) throws SQLException {
    return new Short(cs.getShort(index));
  }
}
