/*
 * Reports conversion failures as a DevonException; each constructor passes its code, message and
 * optional root cause straight to the matching superclass constructor.
 */
package raltevan.bridge.xframe.util;

import devon.core.exception.DevonException;

public class LXFrameException extends DevonException {
	private static final long serialVersionUID = 1L;
	
	public LXFrameException(){
		super();
	}
	
	
	public LXFrameException(String code, String msg) {
		super(code, msg);
	}
	
	public LXFrameException(String code, String msg, Throwable rootCause) {
		super(code, msg, rootCause);
	}

}
