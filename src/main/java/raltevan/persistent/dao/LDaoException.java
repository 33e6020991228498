/*
 * Exception type for the DAO layer that passes an error code, message and optional cause straight
 * to DevonException.
 */
package raltevan.persistent.dao;

import devon.core.exception.DevonException;

public class LDaoException extends DevonException{
	private static final long serialVersionUID = 1L;
	public LDaoException(){}
	public LDaoException(String code, String str, Throwable t){
		super(code,str,t);
	}
	public LDaoException(String code, String str){
		super(code,str);
	}
}
