/*
 * Records and reports timing checkpoints for one request through a watch object kept as a request
 * attribute. doStartTag settles the attribute key, taking it from configuration or a built-in name
 * when unset, and looks up an optional logger. doAfterBody keeps the body text as a comment.
 * doEndTag gets or creates the watch, then either ticks it with that comment or prints its
 * elapsed-time report. Tags that share a key within one request therefore share one watch.
 */
package raltevan.front.taglib.stopwatch;

import devon.core.config.LConfiguration;
import devon.core.exception.DevonException;
import devon.core.log.LLog;
import devon.core.log.LLogger;
import devon.core.util.LNullUtils;
import devon.core.util.stopwatch.LHistorialWatch;

import raltevan.front.taglib.LTag;
import raltevan.front.taglib.LTagException;

import javax.servlet.ServletRequest;
import javax.servlet.jsp.JspException;

public class LHistorialWatchTag extends LTag {
	private static final long serialVersionUID = 6829523937829868846L;
	private static final String DEFUALT_WATCH_KEY = "devon.servlet.stopwatch";

	private static final String DEFAULT_KEY = "/devon/framework/historialwatch/default-key";
	private static final String LOGGER = "/devon/framework/historialwatch/logger";

	private String command = null;
	private String key = null;

	protected String comment = null;
	protected LLogger logger = null;

	public int doStartTag() throws JspException {
		// Only an unset or empty key triggers the configuration lookup, so an explicit key
		// attribute always takes precedence.
		if (getKey() == null || getKey().length() == 0) {
			try {
				LConfiguration conf = LConfiguration.getInstance();
				setKey(conf.getString(DEFAULT_KEY, DEFUALT_WATCH_KEY));
			} catch (DevonException de) {
				throw LTagException.getInstance(de.getCode(), de.getMessage(), de.getCause());
			}
		}
		try {
			LConfiguration conf = LConfiguration.getInstance();
			String loggerName = conf.getString(LOGGER, "");

			// A blank name skips the lookup; a lookup that throws sets logger to null, which sends
			// the printed report to the page instead.
			if (LNullUtils.notNone(loggerName.trim())) {
				try {
					logger = LLog.getLogger(loggerName);
				} catch (Exception e) {
					logger = null;
				}
			}
		} catch (DevonException de) {
			throw LTagException.getInstance(de.getCode(), de.getMessage(), de.getCause());
		}
		return super.doStartTag();
	}

	public int doAfterBody() throws JspException {
		// Without a body the comment becomes empty, so the tick command falls back to the
		// no-argument tick.
		if (bodyContent != null) {
			comment = bodyContent.getString();
		} else {
			comment = "";
		}
		return super.doAfterBody();
	}

	public int doEndTag() throws JspException {
		ServletRequest request = pageContext.getRequest();
		LHistorialWatch watch = (LHistorialWatch) request.getAttribute(getKey());
		// The first tag for a key in a request creates the watch, so a print before any tick
		// reports a new watch.
		if (watch == null) {
			watch = new LHistorialWatch();
			pageContext.getRequest().setAttribute(getKey(), watch);
		}
		// Commands are matched case-sensitively; any value other than tick or print only makes
		// sure the watch exists.
		if ("tick".equals(command)) {
			if (comment != null && comment.length() != 0) {
				watch.tick(comment);
			} else {
				watch.tick();
			}
			request.setAttribute(getKey(), watch);
		} else if ("print".equals(command)) {
			StringBuffer result = new StringBuffer();
			result.append("/*")
					.append(" *************************************************************************")
					.append("\n").append(" * Page Processing Information").append("\n")
					.append(" *------------------------------------------------------------------------")
					.append("\n").append(" * Elapsed Time").append("\n").append(watch.toString()).append("\n")
					.append(" *------------------------------------------------------------------------")
					.append("\n").append(" * Copyright(c) 2009 Example Corp,  All rights reserved.").append("\n")
					.append(" *************************************************************************").append("\n")
					.append(" */");
			if (logger == null) {
				printTagString(result.toString());
			} else {
				logger.println(result.toString());
			}
		}

		// The comment is cleared after every use, so it never carries into the next use
		// of this instance.
		comment = null;
		return super.doEndTag();
	}

	public void release() {
		super.release();
		command = null;
		key = null;
		comment = null;
	}

	public void setCommand(String command) {
		this.command = command;
	}

	public String getCommand() {
		return command;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getKey() {
		return key;
	}
}
