/*
 * Tag exception whose code-and-message constructors format the text as "[code] message". The
 * getInstance factories build the variant with a cause and, if that construction throws anything,
 * fall back to one without it.
 */
package raltevan.front.taglib;

import javax.servlet.jsp.JspTagException;

public class LTagException extends JspTagException {

	private static final long serialVersionUID = -7495690487779008785L;

	public LTagException() {
	}

	public LTagException(String code) {
		super(code);
	}

	public LTagException(String code, String msg) {
		super("[" + code + "] " + msg);
	}

	private LTagException(String code, String msg, Throwable e) {
		super("[" + code + "] " + msg, e);
	}

	public static LTagException getInstance(String code, String msg, Throwable e) {
		try {
			return new LTagException(code, msg, e);
		} catch (Throwable t) {
			return new LTagException(code, msg);
		}
	}

	/**
	 * Unlike the three-argument form, the code here becomes the message as it is, without
	 * brackets.
	 */
	public static LTagException getInstance(String code, Throwable e) {
		try {
			return new LTagException(code, e);
		} catch (Throwable t) {
			return new LTagException(code);
		}
	}

	public static LTagException getInstance(Throwable e) {
		try {
			return new LTagException(e);
		} catch (Throwable t) {
			return new LTagException();
		}
	}

	private LTagException(String code, Throwable e) {
		super(code, e);
	}

	private LTagException(Throwable arg0) {
		super(arg0);
	}
}
