// Stand-in for the 'Requisite' input-validation library (requisite.*, proprietary, served by no
// registry), written from its callers: the message plugin named in the rule file
// (<message class=..>, e.g. LMessgePlugin). A message text holds "[t]" for the title of the input
// and takes arguments in order.
package requisite.message;

import java.util.Map;

import requisite.exception.RequisiteException;

public interface MessageIF {

	/** config: the plugin's <option name="..">value</option> entries */
	void initialize(Map config) throws RequisiteException;

	String getMessage(String code, String title);

	String getMessage(String code, String title, String arg1);

	String getMessage(String code, String title, String arg1, String arg2);

	String getMessage(String code, String title, String arg1, String arg2, String arg3);
}
