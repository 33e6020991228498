// Stand-in for the 'Requisite' input-validation library (requisite.*, proprietary, served by no
// registry), written from its caller LPasswordValidator: the base of a validator plugin, declared
// in the rule file as <validator id=".." class=".."> with options and used by a rule's
// validator=".." attribute.
package requisite.validator;

import java.util.Map;

import requisite.exception.ValidationException;
import requisite.message.MessageIF;

public abstract class AbstractValidator {

	private final String id;

	/** the message plugin of the rule file */
	protected MessageIF messagePlugin;

	/**
	 * rule: the validator's id (the prefix of its message codes); option: its options
	 */
	public AbstractValidator(String rule, Map option, MessageIF messagePlugin) {
		this.id = rule;
		this.messagePlugin = messagePlugin;
	}

	public String getId() {
		return id;
	}

	/**
	 * Checks value; returns the value to keep (it may differ, e.g. hashed), or throws with the
	 * message for the user. title: the input's title; exparam: the rule's exparam attribute.
	 */
	public abstract String validate(String value, String title, String exparam) throws ValidationException;
}
