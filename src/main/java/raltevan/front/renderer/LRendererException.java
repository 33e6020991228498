package raltevan.front.renderer;

import devon.core.exception.DevonException;

/**
 * Renderer error. The msgKey, details and cause are passed unchanged to DevonException.
 */
public class LRendererException extends DevonException {

    private static final long serialVersionUID = 1L;

    /**
     * constructor
     * 
     */
    public LRendererException() {
        super();
    }

    /**
     * constructor
     *
     * @param msgKey
     * @param details
     */
    public LRendererException(String msgKey, String details) {
        super(msgKey, details);
    }

    /**
     * constructor
     * 
     * @param msgKey
     * @param details
     * @param th
     */
    public LRendererException(String msgKey, String details, Throwable th) {
        super(msgKey, details, th);
    }
}
