/*
 * Binds a DB2 paging statement to the DAO after the base constructor has set up the page settings.
 * The statement is built from pageSpec, from the inherited pageSpec once the default page is set,
 * or from the page name.
 */
package raltevan.persistent.paging.dao;

import devon.core.collection.LDataProtocol;

import raltevan.front.paging.LPageConstants;

/**
 * Paging DAO for DB2.
 */
public final class LDB2PageDao extends LAbstractPageDao {
		
	/**
	 * Constructor
	 */
	public LDB2PageDao(String pageName, String pageSpec, LDataProtocol protocol) {
		super(pageName, pageSpec);
		this.pageStatement = new LDB2PageStatement(pageSpec, protocol);
	}
	
	/**
	 * Constructor using the default paging specification.
	 */
	public LDB2PageDao(LDataProtocol protocol) {
		super(LPageConstants.DEFAULT);
		this.pageStatement = new LDB2PageStatement(pageSpec, protocol);
	}
	
    public LDB2PageDao(String pageName, LDataProtocol protocol) {
    	super(pageName);
		this.pageStatement = new LDB2PageStatement(pageName, protocol);
    }	
}
