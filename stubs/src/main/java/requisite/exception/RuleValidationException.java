// Stand-in for the 'Requisite' input-validation library (requisite.*, proprietary, served by no
// registry), written from its callers in raltevan.service.security.requisite and
// LRequisiteInterceptor: the unchecked error of values that break their rules. Each failure keeps
// its input name and message; RequisiteUtility.mergeExceptionInfos gathers several in one.
package requisite.exception;

import java.util.ArrayList;
import java.util.List;

public class RuleValidationException extends RuntimeException {

	private final List<String> inputNames = new ArrayList<String>();

	private final List<String> messages = new ArrayList<String>();

	/** one failure: the input name and its message */
	public RuleValidationException(String inputName, String message) {
		inputNames.add(inputName);
		messages.add(message);
	}

	/** the input name of the first failure */
	public String getInputName() {
		return inputNames.get(0);
	}

	/** the input names of all failures, in the order met */
	public List<String> getInputNames() {
		return inputNames;
	}

	/** Appends the failures of other to this one. */
	public void addInfos(RuleValidationException other) {
		inputNames.addAll(other.inputNames);
		messages.addAll(other.messages);
	}

	/** the messages of all failures, one a line */
	@Override
	public String getMessage() {
		return String.join("\n", messages);
	}
}
