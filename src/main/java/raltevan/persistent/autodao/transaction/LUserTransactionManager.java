/*
 * Ties one LTransactionManager to the current thread for the span of a user transaction.
 * stratTransaction creates it and publishes it in a thread-local, where the static
 * getTransactionManager and isAlreadyBegin can find it. commit or rollback then acts on every
 * connection it holds, unbinds it and closes those connections. A second start on the same
 * instance before commit or rollback is rejected with FRM_DAO_028.
 */
package raltevan.persistent.autodao.transaction;

import devon.core.exception.DevonException;
import devon.core.log.LLog;
import devon.core.log.LLogUtils;

import raltevan.persistent.autodao.LDaoConstants;

/**
 * 거대한 DAO트레젹션을 관리하는 객체
 */
public class LUserTransactionManager {
	
	/**
	 * Static but per thread, so each thread sees only the manager started on it.
	 */
	private static ThreadLocal currentManager = new ThreadLocal();
	private LTransactionManager transactionManager = null;
	private boolean started = false;
		
	public LUserTransactionManager() {}
	
	public void stratTransaction() throws DevonException{
		if(started){
			LLog.devon.write(LLogUtils.toDefaultLogForm(
					this.getClass().getName(), "stratTransaction()", "FRM_DAO_028",
					"LUserTransactionManager was already started. You should be commited or rollbacked."));			
			throw new DevonException("FRM_DAO_028", "LUserTransactionManager was already started. You should be commited or rollbacked.");
		}
		
		transactionManager = new LTransactionManager();
		
		currentManager.set(transactionManager);
		started = true;
	}
	
	public void commit() throws DevonException{
		try{
			// These early returns still run the finally block, so the thread binding is cleared
			// and connections are closed even when nothing is committed.
			if(!started) return;
			if(LDaoConstants.getNonTransactionValue()) return;
			
			transactionManager.commit();
		}catch(Exception e){
			LLog.devon.write(LLogUtils.toDefaultLogForm(
					this.getClass().getName(), "commit()", "FRM_DAO_018", 
					"Exception Occured while commit. : "+e));
			
			// A commit failure is rethrown as FRM_DAO_018, while a close failure in finally is
			// only logged.
			throw new DevonException("FRM_DAO_018", "Exception Occured while commit.", e);
		}finally{
			resetTransaction();
			try{ transactionManager.close(); } catch(Exception e){
				LLog.devon.write(LLogUtils.toDefaultLogForm(
						this.getClass().getName(), "commit()", 
						"Exception occured while connection close. : "+e));
			}
		}
	}
	
	public void rollback() throws DevonException{		
		try{
			if(!started) return;
			if(LDaoConstants.getNonTransactionValue()) return;
			
			transactionManager.rollback();
		}catch(Exception e){
			LLog.devon.write(LLogUtils.toDefaultLogForm(
					this.getClass().getName(), "rollback()", "FRM_DAO_025", 
					"Exception Occured while connection rollback. : "+e));
			
			// A rollback failure is rethrown as FRM_DAO_025; closing still follows in finally.
			throw new DevonException("FRM_DAO_025", "Exception Occured while connection rollback.", e);
		}finally{
			resetTransaction();
			try{ transactionManager.close(); } catch(Exception e){
				LLog.devon.write(LLogUtils.toDefaultLogForm(
						this.getClass().getName(), "rollback()", 
						"Exception occured while connection close. : "+e));
			}
		}
	}
	
	/**
	 * Returns null when no transaction was started on this thread or it has already been ended.
	 */
	public static LTransactionManager getTransactionManager(){
		LTransactionManager res = null;
		Object obj = currentManager.get();
		
		if(obj != null)
			res = (LTransactionManager)obj;
		
		return res;	
	}
	
	public static boolean isAlreadyBegin(){
		boolean res = false;
		LTransactionManager mgr = getTransactionManager();
		
		if(mgr != null)
			res = true;
			
		return res;	
	}
	/**
	 * Clears the thread binding and started flag without committing, rolling back or closing the
	 * connections.
	 */
	public void endTransaction(){
		resetTransaction();		
	}
	
	private void resetTransaction(){
		currentManager.set(null);
		started = false;		
	}	
}
