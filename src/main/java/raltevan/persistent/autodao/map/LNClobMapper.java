/*
 * Maps Strings to and from NCLOB columns: writes stream the text through a character reader and
 * bind null as a VARCHAR NULL. Result-set reads copy the NClob into a String, while OUT parameters
 * are registered as NCLOB and returned as the NClob object.
 */
package raltevan.persistent.autodao.map;

import java.io.StringReader;
import java.sql.CallableStatement;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

public class LNClobMapper implements LMapperIF {
  public LNClobMapper() {
  }

  public void setValue(PreparedStatement ps, int index, Object anObject) throws SQLException {
    if (anObject == null)
      ps.setNull(index, Types.VARCHAR);
    else {
      String strObject = (String)anObject;
      StringReader reader = new StringReader(strObject);
      ps.setCharacterStream(index, reader, strObject.length());
    }
  }

  public Object getValue(ResultSet rs, int index) throws SQLException {
    // NClob positions start at 1, so getSubString(1, length) yields the full text; SQL NULL
    // returns null.
    NClob nclob = (NClob)rs.getNClob(index);
    if (nclob != null)
      return nclob.getSubString(1L, (int)nclob.length());
    else
      return null;
  }

  public void registerOutParameter(CallableStatement cs, int index, String type) throws SQLException {
    cs.registerOutParameter(index, Types.NCLOB);
  }

  public Object getValue(CallableStatement cs, int index) throws SQLException {
    NClob nclob = (NClob)cs.getNClob(index);
    return (nclob);
  }
}
