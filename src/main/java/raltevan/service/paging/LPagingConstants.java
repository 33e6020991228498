package raltevan.service.paging;

import java.util.regex.Pattern;

/**
 * Constants of the paging SQL (LPagingHelper).
 */
public final class LPagingConstants {

	/**
	 * The words "order by" (any case, any white space between and after them), as in
	 * "select * from T order by A desc". find() and end() give the start of the columns.
	 */
	public static final Pattern SQL_ORDER_BY_PATTERN = Pattern.compile("\\border\\s+by\\s+",
			Pattern.CASE_INSENSITIVE);

	private LPagingConstants() {
	}
}
