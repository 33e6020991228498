/*
 * Binds a MySQL paging statement to the DAO after the base constructor has set up the page
 * settings. The statement is created from pageSpec, from the inherited pageSpec for the default
 * page, or from the page name.
 */
package raltevan.persistent.paging.dao;

import devon.core.collection.LDataProtocol;

import raltevan.front.paging.LPageConstants;

/**
 * Paging DAO for MySQL.
 */
public final class LMySqlPageDao extends LAbstractPageDao {
		
	/**
	 * Constructor
	 */
	public LMySqlPageDao(String pageName, String pageSpec, LDataProtocol protocol) {
		super(pageName, pageSpec);
		this.pageStatement = new LMySqlPageStatement(pageSpec, protocol);
	}
	
	/**
	 * Constructor using the default paging specification.
	 */
	public LMySqlPageDao(LDataProtocol protocol) {
		super(LPageConstants.DEFAULT);
		this.pageStatement = new LMySqlPageStatement(pageSpec, protocol);
	}
	
    public LMySqlPageDao(String pageName, LDataProtocol protocol) {
    	super(pageName);
		this.pageStatement = new LMySqlPageStatement(pageName, protocol);
    }	
}
