package raltevan.front.taglib.paging;

import devon.core.collection.LData;
import devon.core.collection.LMultiData;

import raltevan.front.paging.LDefaultPageNavigation;
import raltevan.front.paging.LPageConstants;
import raltevan.front.taglib.LTag;
import raltevan.front.taglib.LTagException;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.jsp.JspTagException;

/**
 * The page tag: the outer tag of the page tags (pageRepeator, pageSort, pageNavigation,
 * pageData), over the result of a page DAO in a request attribute (an LMultiData with the rows
 * under LPageConstants.PAGE_RESULT and the index data under PAGE_INDEX).
 * <p>
 * 예) <br/>
 * &lt;l:page value="pageResult"&gt; <br/>
 * &lt;l:pageSort title="Name" column="NAME" /&gt; <br/>
 * &lt;l:pageRepeator&gt;&lt;tr&gt;&lt;td&gt;#{NAME}&lt;/td&gt;&lt;/tr&gt;&lt;/l:pageRepeator&gt; <br/>
 * &lt;l:pageNavigation value="showIndex" /&gt; <br/>
 * &lt;/l:page&gt;
 * </p>
 * Without such an attribute the inner tags print nothing (a sort title its plain title).
 */
public class LPageTag extends LTag {

	private static final long serialVersionUID = 4620711857106374711L;

	private static final Pattern VARIABLE = Pattern.compile("#\\{([^}]*)\\}");

	private String value = null;

	private LDefaultPageNavigation pageNavigation = null;

	private LMultiData pageMultiData = null;

	private LMultiData resultMultiData = null;

	public int doStartTag() throws JspTagException {
		Object data = pageContext.getRequest().getAttribute(value);
		if (data instanceof LMultiData) {
			pageMultiData = (LMultiData) data;
			resultMultiData = (LMultiData) pageMultiData.get(LPageConstants.PAGE_RESULT, 0);
			pageNavigation = new LDefaultPageNavigation((LData) pageMultiData.get(LPageConstants.PAGE_INDEX, 0),
					pageContext.getRequest().getParameter(LPageConstants.DEVON_ORDER_BY));
		}
		// The inner tags read this tag's data while the body runs.
		return EVAL_BODY_INCLUDE;
	}

	public int doEndTag() throws JspTagException {
		release();
		return EVAL_PAGE;
	}

	public void release() {
		super.release();
		pageNavigation = null;
		pageMultiData = null;
		resultMultiData = null;
	}

	/**
	 * Prints the body once for every row of data, each #{COLUMN} replaced by the row's value
	 * ("" for null). The body is not evaluated again.
	 */
	public int printTagBodyWithTemplate(LMultiData data) throws LTagException {
		String template = getBodyContent().getString();
		StringBuffer rows = new StringBuffer();
		for (int row = 0; row < data.getDataCount(); row++) {
			Matcher variable = VARIABLE.matcher(template);
			while (variable.find()) {
				String text = data.getString(variable.group(1), row);
				variable.appendReplacement(rows, Matcher.quoteReplacement(text == null ? "" : text));
			}
			variable.appendTail(rows);
		}
		printTagBody(rows.toString());
		return SKIP_BODY;
	}

	public LDefaultPageNavigation getPageNavigation() {
		return pageNavigation;
	}

	/**
	 * The page DAO's result, or null.
	 */
	public LMultiData getPageMultiData() {
		return pageMultiData;
	}

	/**
	 * The rows of the page, or null.
	 */
	public LMultiData getResultMultiData() {
		return resultMultiData;
	}

	/**
	 * @param value the name of the request attribute holding the page DAO's result
	 */
	public void setValue(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
