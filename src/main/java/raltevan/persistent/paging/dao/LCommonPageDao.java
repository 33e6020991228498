package raltevan.persistent.paging.dao;

import devon.core.collection.LDataProtocol;

import raltevan.front.paging.LPageConstants;

/**
 * AbstractPageDao implementation for common query usage.
 */
public class LCommonPageDao extends LAbstractPageDao {
	
	
    /**
     * Constructs abstract page dao implemenation by using default count query.
     * 
     * @param pageName pageName
     * @param countSql countSql
     */
    public LCommonPageDao(final String pageName, final String countSql, LDataProtocol dp) {
    	// The statement is built from countSql, not pageName, so the spec string given here is
    	// what the statement receives.
    	super(pageName, countSql);
		this.pageStatement = new LCommonPageStatement(countSql, dp);
    }    
    
    /**
     * Constructs abstract page dao implemenation by using default count query.
     */ 
    public LCommonPageDao(LDataProtocol dp) {
        // Default spec; the statement below reads the pageSpec field this constructor leaves
        // behind.
        super(LPageConstants.DEFAULT);
		this.pageStatement = new LCommonPageStatement(pageSpec, dp);
    }
    
    public LCommonPageDao(String pageName, LDataProtocol dp) {
    	super(pageName);
		this.pageStatement = new LCommonPageStatement(pageName, dp);
    }
}
