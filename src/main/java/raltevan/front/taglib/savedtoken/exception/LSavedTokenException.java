/*
 * Framework exception for saved-token failures; the constructors that take a code put it in square
 * brackets before the message, so code X with message m gives "[X] m".
 */
package raltevan.front.taglib.savedtoken.exception;

import devon.core.exception.DevonException;

public class LSavedTokenException extends DevonException {
    private static final long serialVersionUID = -8235074532536597343L;

    public LSavedTokenException() {
        super();
    }

    public LSavedTokenException(String msg) {
        super(msg);
    }

    public LSavedTokenException(String msg, Throwable rootCause) {
        super(msg, rootCause);
    }

    public LSavedTokenException(String code, String msg) {
        super(new StringBuilder("[").append(code).append("] ").append(msg)
                .toString());
    }

    public LSavedTokenException(String code, String msg, Throwable rootCause) {
        super(new StringBuilder("[").append(code).append("] ").append(msg)
                .toString(), rootCause);
    }

}
