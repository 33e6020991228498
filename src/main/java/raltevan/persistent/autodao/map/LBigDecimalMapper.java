/*
 * Maps BigDecimal values to and from JDBC as NUMERIC and binds null as a typed NULL. OUT
 * parameters get a scale when the declared type string supplies one.
 */
package raltevan.persistent.autodao.map;

import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

public class LBigDecimalMapper implements LMapperIF {
  public LBigDecimalMapper() {
  }

  public void setValue(PreparedStatement ps, int index, Object anObject) throws SQLException {
    if (anObject == null)
      ps.setNull(index, Types.NUMERIC);
    else
      ps.setBigDecimal(index, (BigDecimal)anObject);
  }

  public Object getValue(ResultSet rs, int index) throws SQLException {
    return rs.getBigDecimal(index);
  }

  public void registerOutParameter(CallableStatement cs, int index, String type) throws SQLException {
    int scale = 0;
    // Both prefixes are eight characters long, so "DECIMAL(2)" yields "2" and a scale of 2. The
    // parentheses must hold a single integer, or parseInt throws NumberFormatException. Matching
    // is case-sensitive, so lowercase names take the else branch.
    if (type.startsWith("NUMERIC(") || type.startsWith("DECIMAL(")) {
      // the value inside the parentheses is taken as the scale
      scale = Integer.parseInt(type.substring(8, type.indexOf(')')));
      cs.registerOutParameter(index, Types.NUMERIC, scale);
    } else
      cs.registerOutParameter(index, Types.NUMERIC);
  }

  public Object getValue(CallableStatement cs, int index) throws SQLException {
    return cs.getBigDecimal(index);
  }
}
