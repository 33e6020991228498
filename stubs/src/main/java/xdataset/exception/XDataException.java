// Stand-in for the X-Frame dataset library's failure (xdataset.exception.XDataException;
// proprietary, served by no registry), written from its callers
// (raltevan.bridge.xframe.util.LXFrameConverter): a code and a message.
package xdataset.exception;

public class XDataException extends Exception {

	private static final long serialVersionUID = 1L;

	private final String code;

	public XDataException(String code, String message) {
		super(message);
		this.code = code;
	}

	public XDataException(String code, String message, Throwable cause) {
		super(message, cause);
		this.code = code;
	}

	public String getCode() {
		return code;
	}
}
