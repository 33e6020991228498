/*
 * Manages a transaction around DAO work. setTransactionManager reads the manager name from
 * configuration, and startTransaction creates and begins a manager only when LTMStatus reports no
 * active transaction. commit, rollback and endTransaction then act only on a transaction this
 * object began itself, which isTransactionStartedInside records. Calls therefore go
 * startTransaction, then commit or rollback, then endTransaction.
 */
package raltevan.persistent.autodao;

import devon.core.config.LConfiguration;
import devon.core.exception.DevonException;
import devon.core.exception.LExceptionPitcher;

import raltevan.business.transaction.LAbstractTransactionManager;
import raltevan.business.transaction.LConnectionMapper;
import raltevan.business.transaction.LTMStatus;
import raltevan.business.transaction.LTransactionManagerFactory;

import java.util.ArrayList;
import java.util.List;

class LTransactionDao {

	protected LAbstractTransactionManager transactionManager = null;
	protected String tranasactionName;
	protected boolean isTransactionStartedInside = false;

	protected final static String DEFAULT_TRANSACTION_MANAGER_NAME = "jdbc";
	/**
	 * -1 means no timeout was set, so startTransaction uses the factory overload without a
	 * timeout.
	 */
	protected int timeout = -1;
	/**
	 * Only its emptiness is checked, in printTransactionWarning.
	 */
	protected List compoundList = new ArrayList();

	protected boolean isDbWrap = true;
	/**
	 * Records an explicit setDbWrap call, so the default true can be told apart from a value set
	 * on purpose.
	 */
	protected boolean ifCalledSetIsDbWrap = false;
	protected boolean autodaoInterceptorEnabled = false;
	protected boolean ifCalledSetAutodaoInterceptorEnabled = false;

	public void setDbWrap(boolean dbwrap) {
		isDbWrap = dbwrap;
		ifCalledSetIsDbWrap = true;
	}

	public boolean isDbWrap() {
		return isDbWrap;
	}

	public void setAutoDaoInterceptorEnabled(boolean userDefine) {
		autodaoInterceptorEnabled = userDefine;
		ifCalledSetAutodaoInterceptorEnabled = true;
	}

	public boolean getAutoDaoInterceptorEnabled() {
		return autodaoInterceptorEnabled;
	}

	protected void startTransaction() throws DevonException {
		if(!LTMStatus.isTransactionStarted()) {
			if(timeout != -1) {
				transactionManager = LTransactionManagerFactory.createTransactionManager(tranasactionName, timeout);
			} else {
				transactionManager = LTransactionManagerFactory.createTransactionManager(tranasactionName);
			}

			transactionManager.begin();
			// Marks ownership; when a transaction was already started elsewhere, nothing is
			// created and the flag stays false.
			isTransactionStartedInside = true;
		}
	}

	/**
	 * tranasactionName stays null until this runs; a configuration failure falls back to "jdbc".
	 */
	protected void setTransactionManager() {
		try {
			tranasactionName = LConfiguration.getInstance().getString("devon/framework/persistent/auto-dao/default-transaction-manager", DEFAULT_TRANSACTION_MANAGER_NAME);
		}catch(DevonException e) {
			tranasactionName = DEFAULT_TRANSACTION_MANAGER_NAME;
		}
	}
	/**
	 * 주어진 mode로 트랜잭션이 시작되어 있을 경우에만 공유 connection을 close하고 초기화한다.
	 */
	protected void closeAllConnections(int mode) {
		if(LTMStatus.isTransactionStarted(mode)) {
			LConnectionMapper.close();
			LConnectionMapper.reset();
		}
	}

	protected void endTransaction() {
		// 내부에서 시작한 Transaction이면 transactionManager.release를 이용해 connection을 닫고,
		// transactionManager를 없앤다.
		if(isTransactionStartedInside) {
			transactionManager.release();
			// Clearing the flag and manager makes a repeated endTransaction call do nothing.
			isTransactionStartedInside = false;
			transactionManager = null;
		}
	}

	protected void printTransactionWarning() throws DevonException {
		// An empty list raises FRM_DAO_015 instead of printing anything.
		if(compoundList.size() == 0) {
			LExceptionPitcher.throwDevonException("FRM_DAO_015",this.getClass(),"printTransactionWarning()");
		}
	}

	protected void commit() throws DevonException {
		// Skipped when the transaction was begun elsewhere or a mode 4 transaction is active.
		if(isTransactionStartedInside && !LTMStatus.isTransactionStarted(4)) {
			transactionManager.commit();
		}
	}

	protected void rollback() throws DevonException {
		if(isTransactionStartedInside && !LTMStatus.isTransactionStarted(4)) {
			transactionManager.rollback();
		}
	}

}
