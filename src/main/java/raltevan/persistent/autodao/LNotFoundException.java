/*
 * Places devon's LNotFoundException in the autodao package; each constructor only forwards its
 * arguments to the superclass constructor of the same shape.
 */
package raltevan.persistent.autodao;

public class LNotFoundException extends  devon.core.exception.LNotFoundException {

    /**
     * A fixed value keeps serialized instances compatible when the class is recompiled.
     */
    private static final long serialVersionUID = -1820778604354872470L;

    public LNotFoundException() {
        super();
    }

    public LNotFoundException(String message) {
        super(message);
    }

    public LNotFoundException(String message, Throwable rootCause) {
        super(message, rootCause);
    }

    public LNotFoundException(String code, String msg) {
        super(code, msg);
    }

    public LNotFoundException(String code, String msg, Throwable rootCause) {
        super(code, msg, rootCause);
    }
}
