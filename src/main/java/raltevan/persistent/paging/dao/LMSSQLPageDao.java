/*
 * Binds an MS SQL Server paging statement to the DAO after the base constructor has set up the
 * page settings, and every constructor declares LPageException. The statement is created from
 * pageSpec, from the inherited pageSpec for the default page, or from the page name.
 */
package raltevan.persistent.paging.dao;

import devon.core.collection.LDataProtocol;

import raltevan.front.paging.LPageConstants;

/**
 * Paging DAO for MS SQL Server.
 */
public final class LMSSQLPageDao extends LAbstractPageDao {
	
	/**
	 * Constructor
	 */
	public LMSSQLPageDao(String pageName, String pageSpec, LDataProtocol protocol)
		throws LPageException {
			
		super(pageName, pageSpec);
		this.pageStatement = new LMSSQLPageStatement(pageSpec, protocol);
	}
	
	/**
	 * Constructor using the default paging specification.
	 */
	public LMSSQLPageDao(LDataProtocol protocol)
		throws LPageException {
			
		super(LPageConstants.DEFAULT);
		this.pageStatement = new LMSSQLPageStatement(pageSpec, protocol);
	}
	
    
    public LMSSQLPageDao(String pageName, LDataProtocol protocol)
    	throws LPageException {
    	super(pageName);
		this.pageStatement = new LMSSQLPageStatement(pageName, protocol);
    }	
}
