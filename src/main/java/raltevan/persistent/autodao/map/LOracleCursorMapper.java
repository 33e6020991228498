/*
 * Returns a stored procedure's cursor OUT parameter as a ResultSet. Statement binding does
 * nothing, and getValue(ResultSet) returns null.
 */
package raltevan.persistent.autodao.map;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class LOracleCursorMapper implements LMapperIF {
  public LOracleCursorMapper() {
  }

  public void setValue(PreparedStatement ps, int index, Object anObject) throws SQLException {
  }

  public Object getValue(ResultSet rs, int index) throws SQLException {
    return null;
  }

  public void registerOutParameter(CallableStatement cs, int index, String type) throws SQLException {
    // Oracle driver type code for a REF CURSOR
    cs.registerOutParameter(index, -10);
  }

  /**
   * Nothing here closes the returned ResultSet; a value from getObject that is not a ResultSet
   * throws ClassCastException.
   */
  public Object getValue(CallableStatement cs, int index) throws SQLException {
    ResultSet resultSet = (ResultSet)cs.getObject(index);
    return resultSet;
  }
}
