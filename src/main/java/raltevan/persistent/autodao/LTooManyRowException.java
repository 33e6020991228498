package raltevan.persistent.autodao;

/**
 * 쿼리 결과로 생성된 row 의 수가 너무 많을 경우에 발생되는 exception이다.
 */
public class LTooManyRowException extends devon.core.exception.LTooManyRowException {


	/**
	 * Fixed serial id keeps serialized instances compatible across builds of this class.
	 */
	private static final long serialVersionUID = -6195052269751719155L;

	/**
	 * Contructor
	 */
	public LTooManyRowException() {
	}

	/**
	 * Contructor
	 * @param message String
	 */
	public LTooManyRowException(String message) {
		// All constructors only delegate to the core LTooManyRowException with the same arguments.
		super(message);
	}

	/**
	 * Contructor
	 * @param message String
	 * @param rootCause Throwable
	 */
	public LTooManyRowException(String message, Throwable rootCause) {
		super(message, rootCause);
	}

	/**
	 * contructor
	 * @param code String
	 * @param msg String
	 */
	public LTooManyRowException(String code, String msg) {
		super(code, msg);
	}

	/**
	 * Contructor
	 * @param code String
	 * @param msg String
	 * @param rootCause Throwable
	 */
	public LTooManyRowException(String code, String msg, Throwable rootCause) {
		super(code, msg, rootCause);
	}

}
