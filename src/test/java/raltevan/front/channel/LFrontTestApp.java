package raltevan.front.channel;

import raltevan.front.acl.LAuthenticationIF;
import raltevan.front.acl.LAuthorizationIF;
import raltevan.front.acl.exception.LAuthenticationException;
import raltevan.front.acl.exception.LAuthorizationException;
import raltevan.front.channel.context.LActionContext;
import raltevan.front.channel.parameter.LUrlParameter;
import raltevan.front.command.LAbstractCommand;

/**
 * The application side of the front tests: the commands and the managers named in
 * src/test/resources/raltevan/front (navigation/test.xml and devon-test-front.xml).
 */
public class LFrontTestApp {

	/** Publishes greeting = "Hello " + the name parameter. */
	public static class Greet extends LAbstractCommand {
		public void execute() {
			LActionContext.setAttribute("greeting", "Hello " + data.getString("name"));
		}
	}

	/** Publishes two result attributes and one that the attribute filter leaves out. */
	public static class Data extends LAbstractCommand {
		public void execute() {
			LActionContext.setAttribute("resultName", "Kim");
			LActionContext.setAttribute("resultCount", Integer.valueOf(2));
			LActionContext.setAttribute("secret", "hidden");
		}
	}

	/** Writes the answer itself (null handler). */
	public static class Write extends LAbstractCommand {
		public void execute() throws Exception {
			LActionContext.getHttpServletResponse().getWriter().print("written by the command");
		}
	}

	/** Fails as an application error. */
	public static class Fail extends LAbstractCommand {
		public void execute() {
			throw new IllegalStateException("Out of \"stock\"");
		}
	}

	/** Gives the next page the parameter from=cmd. */
	public static class UrlParam extends LAbstractCommand {
		public void execute() {
			LUrlParameter parameter = new LUrlParameter();
			parameter.setParameter("from", "cmd");
			parameter.set();
		}
	}

	/** Steers the result by the mode parameter. */
	public static class Alter extends LAbstractCommand {
		public void execute() throws Exception {
			String mode = data.getString("mode");
			if ("interrupt".equals(mode)) {
				LNavigationAlter.interrupt("other");
			} else if ("name".equals(mode)) {
				LNavigationAlter.setReturnName("other");
			} else if ("unset".equals(mode)) {
				LNavigationAlter.setReturnName("other");
				LNavigationAlter.unsetReturnName("other");
			} else if ("url".equals(mode)) {
				LNavigationAlter.setReturnUrl("/hello.do", "redirect");
			} else if ("handler".equals(mode)) {
				LNavigationAlter.setReturnHandler("dataView");
			}
		}
	}

	/** Logs the user parameter in. */
	public static class Login extends LAbstractCommand {
		public void execute() {
			LActionContext.getHttpServletRequest().getSession().setAttribute("user", data.getString("user"));
		}
	}

	/** Authenticated: a user is in the session. */
	public static class SessionAuthentication implements LAuthenticationIF {
		public void isAuthenticated() throws LAuthenticationException {
			if (LActionContext.getHttpServletRequest().getSession().getAttribute("user") == null)
				throw new LAuthenticationException("Please log in");
		}
	}

	/** Authorized: the user is admin. */
	public static class AdminAuthorization implements LAuthorizationIF {
		public void isAuthorized() throws LAuthorizationException {
			if (!"admin".equals(LActionContext.getHttpServletRequest().getSession().getAttribute("user")))
				throw new LAuthorizationException("Admins only");
		}
	}
}
