/*
 * Issues and checks a random form token kept in the HTTP session. showHiddenParam has setToken
 * store an id under the given name and record that name under a scope-specific session key, then
 * renders both as hidden inputs. isValid reads the recorded name back, compares the stored id with
 * the submitted one, and in REQUEST scope discards the stored id. setScope must run first, because
 * every method branches on scope.
 */
package raltevan.front.taglib.savedtoken;

import devon.core.util.LNullUtils;

import raltevan.front.channel.context.LActionContext;
import raltevan.front.taglib.LExceptionPitcher;
import raltevan.front.taglib.LTagException;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Random;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class LSavedToken {
	public static final String DEFAULT_TOKEN_NAME = "devon.token.name";
	public static final String TOKEN_NAME_FIELD = "devon.token.field";
	public static final String TOKEN_NAME_FIELD_SESSIONSCOPE = "devon.token.field.sessionscope";
	private static final Random RANDOM = new SecureRandom();
	/**
	 * Holds REQUEST or SESSION in any letter case once set; while it is null, every scope test
	 * fails and the session-scope branch runs.
	 */
	private String scope;


	public void setScope(String scope) throws LTagException {
		if (!"REQUEST".equalsIgnoreCase(scope) && !"SESSION".equalsIgnoreCase(scope)) {
			LExceptionPitcher.throwTagException("FRM_TLD_004", new String[] {scope}, this.getClass(),
					"setScope(String scope)");
		}
		this.scope = scope;
	}


	private String createGUID() {
		// Draws a random non-negative integer below 2^165 from the shared SecureRandom and writes
		// it in base 36, upper-cased, so an id holds only digits and A to Z.
		return new BigInteger(165, RANDOM).toString(36).toUpperCase();
	}


	private String setToken(HttpServletRequest req, String tokenName) {
		String guid = null;
		HttpSession session = req.getSession();

		// REQUEST scope makes a fresh id on each render and overwrites the one stored under this
		// name, so only the most recently rendered form with that name validates.
		if ("REQUEST".equalsIgnoreCase(scope)) {
			guid = createGUID();
			session.setAttribute(TOKEN_NAME_FIELD, tokenName);
			session.setAttribute(tokenName, guid);
		} else {
			// SESSION scope reuses an id already stored under the name, so repeated renders carry
			// the same value.
			String sessionTokenId = (String) session.getAttribute(tokenName);
			if (sessionTokenId != null) {
				guid = sessionTokenId;
			} else {
				guid = createGUID();
				session.setAttribute(TOKEN_NAME_FIELD_SESSIONSCOPE, tokenName);
				session.setAttribute(tokenName, guid);
			}
		}

		return guid;
	}


	public boolean isValid(HttpServletRequest request, HttpSession session) {
		boolean result = false;
		String tokenName = null;
		
		if ("REQUEST".equalsIgnoreCase(scope)) {
			tokenName = (String) session.getAttribute(TOKEN_NAME_FIELD);
		} else {
			tokenName = (String) session.getAttribute(TOKEN_NAME_FIELD_SESSIONSCOPE);
		}
		
		if (tokenName != null) {
			String sessionTokenId = (String) session.getAttribute(tokenName);
			String reqTokenId = request.getParameter(tokenName);

			// When the parameter is absent or empty, the value is looked up under the same name in
			// the action context data.
			if (LNullUtils.isNone(reqTokenId)) {
				reqTokenId = LActionContext.getLData().getString(tokenName);
			}

			// Both ids must be non-empty and equal; two empty values never count as a match.
			if (LNullUtils.notNone(reqTokenId) && LNullUtils.notNone(sessionTokenId)
					&& reqTokenId.equals(sessionTokenId)) {
				result = true;
			}

		}
		
		// The stored id is removed whether or not the check passed, so a second submission of the
		// same REQUEST-scope form fails.
		if ("REQUEST".equalsIgnoreCase(scope) && tokenName != null) {
			session.removeAttribute(tokenName);
		}
		return result;
	}


	protected String showHiddenParam(HttpServletRequest req, String name) {
		StringBuffer hiddenParam = new StringBuffer("");
		String tokenId = setToken(req, name);

		if ("REQUEST".equalsIgnoreCase(scope)) {
			hiddenParam.append(new StringBuilder("\n<input type=\"hidden\" name=\"").append(TOKEN_NAME_FIELD).append("\" value=\"").append(name).append("\" />").toString());
		} else {
			hiddenParam.append(new StringBuilder("\n<input type=\"hidden\" name=\"").append(TOKEN_NAME_FIELD_SESSIONSCOPE).append("\" value=\"").append(name).append("\" />").toString());
		}
		hiddenParam.append(new StringBuilder("\n<input type=\"hidden\" name=\"").append(name).append("\" value=\"").append( tokenId).append("\" />").toString());
		return hiddenParam.toString();
	}

}
