/*
 * Adapts an LLogger to the LogIF interface for validation output: initialize chooses the logger
 * once, and println and getWriter forward to it, so initialize must come first.
 */
package raltevan.service.security.requisite.impl;

import devon.core.log.LLog;
import devon.core.log.LLogger;

import java.io.PrintWriter;
import java.util.Map;

import requisite.exception.RequisiteException;
import requisite.log.LogIF;

public class LValidationLogger implements LogIF {
	private LLogger logger;
	
	public void initialize(Map config) throws RequisiteException {
		String logger = (String) config.get("logger");
		// The configured "logger" name is used, or "security" when it is absent; if no logger
		// exists under that name, LLog.security is used instead.
		this.logger = LLog.getLogger(logger == null ? "security" : logger);
		if( this.logger == null ) {
			this.logger = LLog.security;
		}
	}

	public void println() {
		logger.println();
	}

	public void println(String str) {
		logger.println(str);
	}

	public PrintWriter getWriter() {
		return logger;
	}

}
