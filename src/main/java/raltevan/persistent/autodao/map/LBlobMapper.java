/*
 * Maps byte arrays to and from BLOB columns: writes bind the bytes directly, and result-set reads
 * copy the whole Blob into a byte array. OUT parameters come back as the Blob object itself.
 */
package raltevan.persistent.autodao.map;

import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

public class LBlobMapper implements LMapperIF {
  public LBlobMapper() {
  }

  public void setValue(PreparedStatement ps, int index, Object anObject) throws SQLException {
    if (anObject == null)
      ps.setNull(index, Types.VARBINARY);
    else
      ps.setBytes(index, (byte[])anObject);
  }

  /**
   * Blob positions start at 1, and the long length is cast to int, so the copy spans the whole
   * value; SQL NULL returns null.
   */
  public Object getValue(ResultSet rs, int index) throws SQLException {
    Blob blob = (Blob)rs.getBlob(index);
    if (blob != null)
      return blob.getBytes(1L, (int)blob.length());
    else
      return null;
  }

  public void registerOutParameter(CallableStatement cs, int index, String type) throws SQLException {
    cs.registerOutParameter(index, Types.BLOB);
  }

  public Object getValue(CallableStatement cs, int index) throws SQLException {
    Blob blob = (Blob)cs.getBlob(index);
    return (blob);
  }
}
