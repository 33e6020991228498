/*
 * Checks a password against optional rules read once from the option map: denied strings, minimum
 * and maximum length, limits on repeated, sequential and keyboard-sequential runs, and required
 * character classes. validate runs every enabled check through LPasswordUtils. If any check fails,
 * it throws a ValidationException whose message comes from the first failing check in a fixed
 * order. A password that passes is returned, digested with the configured algorithm when
 * one-way-encryption is set.
 */
package raltevan.service.security.requisite.validator.impl;

import devon.core.util.LNullUtils;
import devon.core.util.crypto.LMessageDigest;
import devon.core.util.security.LPasswordUtils;

import java.util.Map;

import requisite.exception.ValidationException;
import requisite.message.MessageIF;
import requisite.util.Cast;
import requisite.validator.AbstractValidator;

/**
 * 
 * <b>목적 :</b> 비밀번호 유효성 체크를 위한 범용 Validator
 * <br /><br />
 *
 */
public class LPasswordValidator extends AbstractValidator {
	
	private final String denyStrings;
	private final int minLength;
	private final int maxLength;
	
	private final int repeatedCharacterLength;
	private final int sequentialCharacterLength;
	private final int keyboardSequentialCharacterLength;
	
	private final boolean includeLowercase;
	private final boolean includeUppercase;
	private final boolean includeNumber;
	private final boolean includepPunctuation;
	private final int includedCharacterLength;
	
	private final String oneWayEncryption;
	
	public LPasswordValidator(String rule, Map option,
			MessageIF messagePlugin) {
		super(rule, option, messagePlugin);
		denyStrings = (String) option.get("deny-strings");
		// validate treats a zero from these casts as meaning that check is off.
		minLength = new Cast(option.get("minlength")).cint();
		maxLength = new Cast(option.get("maxlength")).cint();
		
		repeatedCharacterLength = new Cast(option.get("repeated-character-length")).cint();
		sequentialCharacterLength = new Cast(option.get("sequential-character-length")).cint();
		keyboardSequentialCharacterLength = new Cast(option.get("keyboard-sequential-character-length")).cint();
		
		includeLowercase = new Cast(option.get("include-lowercase")).cboolean();
		includeUppercase = new Cast(option.get("include-uppercase")).cboolean();
		includeNumber = new Cast(option.get("include-number")).cboolean();
		includepPunctuation = new Cast(option.get("include-punctuation")).cboolean();
		// A value above zero selects the counting form of the character-class check; otherwise the
		// plain form runs.
		includedCharacterLength = new Cast(option.get("included-character-length")).cint();
		
		oneWayEncryption = (String) option.get("one-way-encryption");
	}

	public String validate(String value, String title, 
			String exparam) throws ValidationException {
		
		// Null or empty input skips every check and is returned unchanged, without being digested.
		if( value == null || value.length() == 0 ) return value;
		
		boolean denyResult = true;
		boolean lengthResult = true;
		
		boolean repeatedCharacterLengthResult = true;
		boolean sequentialCharacterLengthResult = true;
		boolean keyboardSequentialCharacterLengthResult = true;
		
		boolean includedCharacterResult = true;
		
		// Deny String Check 
		if( !LNullUtils.isNone(denyStrings) ) {
			denyResult = LPasswordUtils.validateDenyStrings(value, denyStrings);
		}
		
		// Length Check
		if( minLength != 0 || maxLength != 0 ) {
			lengthResult = LPasswordUtils.validateLength(value, minLength, maxLength);
		}
		
		// Repeated character length check
		if( repeatedCharacterLength != 0 ) {
			repeatedCharacterLengthResult = LPasswordUtils.validateRepeatedCharacterLength(
					value, repeatedCharacterLength);
		}

		// Sequential character length check
		if( sequentialCharacterLength != 0 ) {
			sequentialCharacterLengthResult = LPasswordUtils.validateSequentialCharacterLength(
					value, sequentialCharacterLength);
		}

		// keyboard sequential character length check
		if( keyboardSequentialCharacterLength != 0 ) {
			keyboardSequentialCharacterLengthResult = LPasswordUtils.validateKeyboardSequentialCharacterLength(
					value, keyboardSequentialCharacterLength);
		}
		
		// Included character check
		if( includedCharacterLength > 0 ) {
			includedCharacterResult = LPasswordUtils.validateIncludedCharacterLength(
					value, includeLowercase, includeUppercase, includeNumber, includepPunctuation, includedCharacterLength);			
		} else {
			includedCharacterResult = LPasswordUtils.validateIncludedCharacter(
					value, includeLowercase, includeUppercase, includeNumber, includepPunctuation);		
		}
		
		if( !(denyResult && lengthResult 
				&& repeatedCharacterLengthResult
				&& sequentialCharacterLengthResult
				&& keyboardSequentialCharacterLengthResult && includedCharacterResult) ) {
			
			// The message key is the id from getId plus a suffix that names the failing check, and
			// only the first failure in the order below is reported. For example, id "pw" with a
			// length failure, min 8 and max 20 gives key "pw.length" with the arguments "8" and
			// "20".
			String mid = getId();
			String message = null;
			if( !denyResult ) {
				mid += ".denyStrings";
				message = messagePlugin.getMessage(mid, title, denyStrings);
			} else if( !lengthResult ) {
				// lengthResult can only be false when at least one bound is non-zero, so one of
				// these branches sets the message.
				if( minLength != 0 && maxLength != 0 ) {
					mid += ".length";
					message = messagePlugin.getMessage(mid, title, String.valueOf(minLength), String.valueOf(maxLength));
				} else if( minLength != 0 ) {
					mid += ".minlength";
					message = messagePlugin.getMessage(mid, title, String.valueOf(minLength));
				} else if( maxLength != 0 ) {
					mid += ".maxlength";
					message = messagePlugin.getMessage(mid, title, String.valueOf(maxLength));
				}
			} else if( !repeatedCharacterLengthResult ) {
				mid += ".repeatedCharacterLength";
				message = messagePlugin.getMessage(mid, title, String.valueOf(repeatedCharacterLength));
			} else if( !sequentialCharacterLengthResult ) {
				mid += ".sequentialCharacterLength";
				message = messagePlugin.getMessage(mid, title, String.valueOf(sequentialCharacterLength));
			} else if( !keyboardSequentialCharacterLengthResult ) {
				mid += ".keyboardSequentialCharacterLength";
				message = messagePlugin.getMessage(mid, title, String.valueOf(keyboardSequentialCharacterLength));
			} else if( !includedCharacterResult ) {
				
				// Each required class adds a space and its label, looked up under the id plus
				// ".lowercase", ".uppercase", ".number" or ".punctuation". The labels are joined
				// and passed as a single argument, for example " lowercase number".
				String param1 = "";
				if( includeLowercase ) {
					param1 = " " + messagePlugin.getMessage(mid+".lowercase", title);
				}
				
				String param2 = "";
				if( includeUppercase ) {
					param2 = " " + messagePlugin.getMessage(mid+".uppercase", title);
				}

				String param3 = "";
				if( includeNumber ) {
					param3 = " " + messagePlugin.getMessage(mid+".number", title);
				}				

				String param4 = "";
				if( includepPunctuation ) {
					param4 = " " + messagePlugin.getMessage(mid+".punctuation", title);
				}								
				
				if( includedCharacterLength > 0 ) {
					mid += ".includedCharacterLength";
					message = messagePlugin.getMessage(mid, title, param1+param2+param3+param4, String.valueOf(includedCharacterLength));
				} else {
					mid += ".includedCharacter";
					message = messagePlugin.getMessage(mid, title, param1+param2+param3+param4);
				}		
			}
			throw new ValidationException(message);
		}
		
		// The digest is applied only after all checks pass, so the checks always see the plain
		// text, and the caller receives the digest in place of the input.
		if( !LNullUtils.isNone(oneWayEncryption) ) {
			value = LMessageDigest.digest(value, oneWayEncryption);
		}		
		
		return value;
	}	
}
