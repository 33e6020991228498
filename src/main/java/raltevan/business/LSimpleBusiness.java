/*
 * Runs a query through a new LCommonDao built for each call from a query string and its parameter
 * data, and returns the DAO's result. Every operation has two forms: one takes the query from the
 * caller, the other builds it with LSimpleCmdUtil.makeQueryFromAction. Reads return a single row,
 * a row list or a paged list, and updates accept only a change count of exactly one. No state is
 * kept between calls.
 */
package raltevan.business;

import devon.core.collection.LData;
import devon.core.collection.LMultiData;
import devon.core.exception.DevonException;
import devon.core.exception.LBizException;
import devon.core.exception.LException;
import devon.core.log.LLog;

import raltevan.front.util.LSimpleCmdUtil;
import raltevan.persistent.autodao.LCommonDao;

public class LSimpleBusiness {
	public LData executeQueryForSingle(String query,LData data) throws LException{
		LCommonDao dao = new LCommonDao(query,data);
		LData result = dao.executeQueryForSingle();
		return result;
	}
	public LMultiData executeQuery(String query,LData data) throws LException {
		LCommonDao dao = new LCommonDao(query,data);
		LMultiData resultList = dao.executeQuery();
		return resultList;
		
	}
	
	public LMultiData executeQueryForPage(String query,LData data) throws LException {
		LCommonDao dao = new LCommonDao(query,data);
		LMultiData resultList = dao.executeQueryForPage();
		return resultList;
	}
	
	
	public int executeUpdate(String query,LData data) throws LException {
		try {
			LCommonDao dao = new LCommonDao(query,data);
			int result = dao.executeUpdate();
			// Any count other than one fails, so an update touching 0 rows or 2 rows raises
			// LBizException even though the statement itself ran.
			if(result != 1) {
				throw new LBizException("error occurred.");
			}
			
			return result;
		} catch (DevonException e) {
			// A DevonException from the DAO is logged with class and method name, then rethrown
			// wrapped in an LException that carries it as the cause.
			LLog.err.write(this.getClass().getName() + "." +
					"executeUpdate()" + "=>" + e.getMessage());
			throw new LException("error occurred.",e);
		}
	}
	
	
	public LData executeQueryForSingle(LData data) throws LException{
		String query = LSimpleCmdUtil.makeQueryFromAction();
		LCommonDao dao = new LCommonDao(query,data);
		
		LData result = dao.executeQueryForSingle();
		return result;
	}
	public LMultiData executeQuery(LData data) throws LException {
		String query = LSimpleCmdUtil.makeQueryFromAction();
		LCommonDao dao = new LCommonDao(query,data);
		
		LMultiData resultList = dao.executeQuery();
		return resultList;
	}
	
	public LMultiData executeQueryForPage(LData data) throws LException {
		String query = LSimpleCmdUtil.makeQueryFromAction();
		LCommonDao dao = new LCommonDao(query,data);
		
		LMultiData resultList = dao.executeQueryForPage();
		return resultList;
	}
	
	
	public int executeUpdate(LData data) throws LException {
		try {
			String query = LSimpleCmdUtil.makeQueryFromAction();
			LCommonDao dao = new LCommonDao(query,data);
			
			int result = dao.executeUpdate();
			if(result != 1) {
				throw new LBizException("error occurred.");
			}
			
			return result;
		} catch (DevonException e) {
			LLog.err.write(this.getClass().getName() + "." +
					"executeUpdate()" + "=>" + e.getMessage());
			throw new LException("error occurred.",e);
		}
	}
	/**
	 * Single entry point for action-built queries where the caller picks paging: true uses
	 * executeQueryForPage, false uses executeQuery.
	 */
	public LMultiData execute(LData data,boolean isPaging) throws LException{
		String query = LSimpleCmdUtil.makeQueryFromAction();
		LCommonDao dao = new LCommonDao(query,data);
		// Both branches replace this empty list, so it is never returned.
		LMultiData resultList = new LMultiData();
		if(isPaging)
			resultList = dao.executeQueryForPage();
		else
			resultList = dao.executeQuery();
		return resultList;
	}
}
