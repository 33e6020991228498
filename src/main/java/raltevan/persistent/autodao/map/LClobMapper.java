/*
 * Maps Strings to and from CLOB columns: writes stream the text through a character reader, and
 * result-set reads copy the whole Clob into a String. OUT parameters come back as the Clob object.
 */
package raltevan.persistent.autodao.map;

import java.io.StringReader;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

public class LClobMapper implements LMapperIF {
  public LClobMapper() {
  }

  public void setValue(PreparedStatement ps, int index, Object anObject) throws SQLException {
    if (anObject == null)
      ps.setNull(index, Types.VARCHAR);
    else {
      // A value that is not a String throws ClassCastException here.
      String strObject = (String)anObject;
      StringReader reader = new StringReader(strObject);
      ps.setCharacterStream(index, reader, strObject.length());
    }
  }

  public Object getValue(ResultSet rs, int index) throws SQLException {
    // Clob positions start at 1, so getSubString(1, length) returns the full text; SQL NULL
    // returns null.
    Clob clob = (Clob)rs.getClob(index);
    if (clob != null)
      return clob.getSubString(1L, (int)clob.length());
    else
      return null;
  }

  public void registerOutParameter(CallableStatement cs, int index, String type) throws SQLException {
    cs.registerOutParameter(index, Types.CLOB);
  }

  public Object getValue(CallableStatement cs, int index) throws SQLException {
    Clob clob = (Clob)cs.getClob(index);
    return (clob);
  }
}
