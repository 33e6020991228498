// Stand-in for the 'Requisite' input-validation library (requisite.*, proprietary, served by no
// registry), written from its callers in raltevan.service.security.requisite: the checked error a
// plugin's initialize may throw, and the error of a rule file that cannot be loaded.
package requisite.exception;

public class RequisiteException extends Exception {

	public RequisiteException(String message) {
		super(message);
	}

	public RequisiteException(String message, Throwable cause) {
		super(message, cause);
	}
}
