package raltevan.front.channel.listener;

import devon.core.util.LDateUtils;

import java.text.DateFormat;
import java.util.Date;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

/**
 * 리스너를 만드는데 사용하면 편리합니다.
 */
public abstract class LAbstractServletContextListener implements ServletContextListener {

	/**
	 * 초기화 변수를 얻어냅니다.
	 *
	 * @param sce ServletContextEvent
	 * @param paramName 이름
	 *
	 * @return 변수의 값
	 *
	 * @throws NullPointerException paramName 값을 web.xml 에서 정의하지 않았다면
	 * @throws IllegalArgumentException paramName 값이 web.xml 에서 비어 있다면
	 */
	protected String getContextInitParameter(ServletContextEvent sce, String paramName)
			throws NullPointerException, IllegalArgumentException {

		ServletContext sc = sce.getServletContext();

		// The two exceptions let callers tell an undefined parameter (NullPointerException) from a
		// blank one (IllegalArgumentException), and LSetDevOnHomeListener catches each of them.
		String paramValue = sc.getInitParameter(paramName);

		// NullPointException
		if (paramValue == null) {
			throw new NullPointerException("The context-param, '" + paramName + "' is not set in " + "web.xml");
		}

		// The value is trimmed before the empty check, so whitespace-only values count as empty,
		// and callers always get the trimmed value.
		paramValue = paramValue.trim();

		// IllegalArgumentException
		if (paramValue.length() == 0) {
			throw new IllegalArgumentException("The context-param, '" + paramName + "' is empty in " + "web.xml");
		}

		return paramValue;
	}

	/**
	 * ServetContext 정보와 메시지를 내보냅니다.
	 *
	 * @param sce ServletContextEvent
	 * @param msg 메시지
	 */
	protected void log(ServletContextEvent sce, String msg) {

		ServletContext sc = sce.getServletContext();

		String logMsg = makeLogMessage(sc, msg);

		// Each message goes to both the container log and standard output.
		sc.log(logMsg);
		System.out.println(logMsg);
	}

	/**
	 * ServetContext 정보와 메시지와 예외를 내보냅니다.
	 *
	 * @param sce ServletContextEvent
	 * @param msg 메시지
	 * @param t 예외
	 */
	protected void log(ServletContextEvent sce, String msg, Throwable t) {

		ServletContext sc = sce.getServletContext();

		String logMsg = makeLogMessage(sc, msg);

		sc.log(logMsg, t);
		System.out.println(logMsg);
		// The stack trace is printed to standard output as well, next to the message written just
		// above.
		t.printStackTrace(System.out);
	}

	/**
	 * This builds "[time][context name][this.toString()] msg". The context-name part is left out
	 * when the name is null or blank, so subclasses that override toString change the third part.
	 */
	protected String makeLogMessage(ServletContext sc, String msg) {

		StringBuffer buffer = new StringBuffer();
		buffer.append("[");
		buffer.append(getCurrentTime());
		buffer.append("]");

		String contextName = sc.getServletContextName();

		if (contextName != null) {
			contextName = contextName.trim();
			if (contextName.length() > 0) {
				buffer.append("[");
				buffer.append(contextName);
				buffer.append("]");
			}
		}

		buffer.append("[");
		buffer.append(this.toString());
		buffer.append("] ");

		buffer.append(msg);

		return buffer.toString();
	}

	protected String getCurrentTime() {
		DateFormat dateFormat = LDateUtils.getDateTimeFormat();
		return dateFormat.format(new Date());
	}
}
