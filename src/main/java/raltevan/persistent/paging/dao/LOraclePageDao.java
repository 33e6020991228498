/*
 * Binds an Oracle paging statement to the DAO after the base constructor has set up the page
 * settings. The statement is created from pageSpec, from the inherited pageSpec once the default
 * page is set, or from the page name.
 */
package raltevan.persistent.paging.dao;

import devon.core.collection.LDataProtocol;

import raltevan.front.paging.LPageConstants;

/**
 * Paging DAO for Oracle.
 */
public final class LOraclePageDao extends LAbstractPageDao {
		
	/**
	 * Constructor
	 */
	public LOraclePageDao(String pageName, String pageSpec, LDataProtocol protocol) {
		super(pageName, pageSpec);
		this.pageStatement = new LOraclePageStatement(pageSpec, protocol);
	}
	
	/**
	 * Constructor using the default paging specification.
	 */
	public LOraclePageDao(LDataProtocol protocol) {
		super(LPageConstants.DEFAULT);
		this.pageStatement = new LOraclePageStatement(pageSpec, protocol);
	}
	
    public LOraclePageDao(String pageName, LDataProtocol protocol) {
    	super(pageName);
		this.pageStatement = new LOraclePageStatement(pageName, protocol);
    }	
}
