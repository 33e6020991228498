/*
 * Maps Long values to and from JDBC as BIGINT and binds null as a typed NULL; the declared OUT
 * type string is ignored.
 */
package raltevan.persistent.autodao.map;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

public class LLongMapper implements LMapperIF {
  public LLongMapper() {
  }

  public void setValue(PreparedStatement ps, int index, Object anObject) throws SQLException {
    if (anObject == null)
      ps.setNull(index, Types.BIGINT);
    else
      ps.setLong(index, ((Long)anObject).longValue());
  }

  /**
   * getLong yields 0 for SQL NULL, so a NULL column reads as a Long of 0 rather than null, here
   * and for OUT parameters.
   */
  public Object getValue(ResultSet rs, int index) throws SQLException {
    return new Long(rs.getLong(index));
  }

  public void registerOutParameter(CallableStatement cs, int index, String type) throws SQLException {
    cs.registerOutParameter(index, Types.BIGINT);
  }

  public Object getValue(CallableStatement cs, int index) throws SQLException {
    return new Long(cs.getLong(index));
  }
}
