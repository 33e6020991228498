// Stand-in for WebLogic's weblogic.jdbc.vendor.oracle.OracleThinClob (proprietary, served by no
// registry): the one member raltevan.persistent.autodao.lob.LWeblogicLob calls. A CLOB from a
// WebLogic Oracle pool implements it; no driver used here does.
package weblogic.jdbc.vendor.oracle;

import java.io.Writer;
import java.sql.SQLException;

public interface OracleThinClob {

	/** a writer that replaces the CLOB's content from its start */
	Writer getCharacterOutputStream() throws SQLException;
}
