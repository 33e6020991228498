/*
 * Builds requisite validation messages from LMessage. Each getMessage looks up the code with
 * "requisite." prefixed in the configured message spec, filling in up to three arguments, then
 * puts the title in brackets in place of the first "[t]". When the "title" option is on, the title
 * is first looked up as a message key in the same spec. initialize must run before any getMessage
 * call, because it sets the spec and the LMessage instance.
 */
package raltevan.service.security.requisite.impl;

import raltevan.service.message.LMessage;

import java.util.Map;
import java.util.regex.Matcher;

import requisite.exception.RequisiteException;
import requisite.message.MessageIF;

public class LMessgePlugin implements MessageIF {

	private boolean doTitle;
	private String messageSpec;
	private LMessage message;
	
	public void initialize(Map config) throws RequisiteException {
		// Only the string "true", in any letter case, turns title lookup on; a missing value or
		// any other value leaves it off.
		doTitle = config.get("title") == null ? false : Boolean.parseBoolean((String) config.get("title")) ;
		messageSpec = (String) config.get("message-spec");
		message = LMessage.getInstance();
	}

	public String getMessage(String code, String title) {
		String message = getMessage(code);
		if( doTitle ) {
			title = getTitle(title);
		}
		// quoteReplacement stops a "$" or "\" in the title from being read as a group reference.
		// For title "Name", "[t] is required" becomes "[Name] is required"; any later "[t]" is
		// left as it is.
		message = message.replaceFirst("\\[t\\]", Matcher.quoteReplacement("[" + title + "]"));
		return message;
	}

	protected String getMessage(String code) {
		return message.getMessage(messageSpec, "requisite." + code);
	}
	
	protected String getTitle(String tcode) {
		return message.getMessage(messageSpec, tcode);
	}

	public String getMessage(String code, String title, String arg1) {
		String message = this.message.getMessage(messageSpec, "requisite." + code, new String[]{ arg1 });
		if( doTitle ) {
			title = getTitle(title);
		}		
		return message.replaceFirst("\\[t\\]", Matcher.quoteReplacement("[" + title + "]"));
	}

	public String getMessage(String code, String title, String arg1, String arg2) {
		String message = this.message.getMessage(messageSpec, "requisite." + code, new String[]{ arg1, arg2 });
		if( doTitle ) {
			title = getTitle(title);
		}		
		return message.replaceFirst("\\[t\\]", Matcher.quoteReplacement("[" + title + "]"));
	}

	public String getMessage(String code, String title, 
			String arg1, String arg2, String arg3) {
		String message = this.message.getMessage(messageSpec, "requisite." + code, new String[]{ arg1, arg2, arg3 });
		if( doTitle ) {
			title = getTitle(title);
		}		
		return message.replaceFirst("\\[t\\]", Matcher.quoteReplacement("[" + title + "]"));
	}

}
