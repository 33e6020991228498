package raltevan.persistent.paging.dao;

import devon.core.collection.LData;
import devon.core.collection.LMultiData;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Base of the page DAOs: a page spec (rows of a page, pages of an index) and the DB-specific
 * page statement a subclass builds for it. execute gives the LMultiData the page tags read:
 * PAGE_RESULT holds the rows of the page, PAGE_INDEX the LData of the page numbers.
 */
public abstract class LAbstractPageDao {

	protected String pageName = null;

	protected String pageSpec = null;

	protected LAbstractPageStatement pageStatement = null;

	/**
	 * @param pageName name of the page
	 * @param pageSpec paging spec (/devon/framework/paging/spec&lt;pageSpec&gt;)
	 */
	public LAbstractPageDao(String pageName, String pageSpec) {
		this.pageName = pageName;
		this.pageSpec = pageSpec;
	}

	/**
	 * The one name serves as page name and page spec.
	 */
	public LAbstractPageDao(String pageSpec) {
		this(pageSpec, pageSpec);
	}

	/**
	 * Runs one page of sql on conn, its ${name} parameters taken from the request data the DAO
	 * was built with (bound as '?' when bindEnabled is set).
	 */
	public LMultiData execute(Connection conn, String sql) throws SQLException, LPageException {
		return pageStatement.execute(conn, sql);
	}

	/**
	 * Runs one page of sql on conn, binding the values of paramData to its '?' in order.
	 */
	public LMultiData execute(Connection conn, String sql, LData paramData) throws SQLException, LPageException {
		return pageStatement.execute(conn, sql, paramData);
	}

	/**
	 * true: the ${name} expressions of the SQL become '?' with the values of the request data.
	 */
	public void setBindEnabled(boolean bindEnabled) {
		pageStatement.setBindEnabled(bindEnabled);
	}
}
