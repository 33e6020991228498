// Stand-in for the 'Requisite' input-validation library (requisite.*, proprietary, served by no
// registry), written from its callers: the logger plugin named in the rule file
// (<validation-logger class=..>, <error-logger class=..>; e.g. LValidationLogger, LErrorLogger).
package requisite.log;

import java.io.PrintWriter;
import java.util.Map;

import requisite.exception.RequisiteException;

public interface LogIF {

	/** config: the plugin's <option name="..">value</option> entries */
	void initialize(Map config) throws RequisiteException;

	void println();

	void println(String str);

	PrintWriter getWriter();
}
