// Stand-in for the 'Requisite' input-validation library (requisite.*, proprietary, served by no
// registry), written from its callers: what a validator plugin (AbstractValidator.validate, e.g.
// LPasswordValidator) throws for a value it refuses; the message is shown to the user.
package requisite.exception;

public class ValidationException extends Exception {

	public ValidationException(String message) {
		super(message);
	}
}
