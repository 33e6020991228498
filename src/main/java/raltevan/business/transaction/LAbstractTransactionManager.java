package raltevan.business.transaction;

import devon.core.exception.DevonException;
import devon.core.exception.LExceptionPitcher;

/**
 * Abstract Transaction Module.
 */

public abstract class LAbstractTransactionManager {

    /**
     * Transaction Manager Name
     */
    protected String name;

    /**
     * Per-thread Transaction Manager
     */
    protected static ThreadLocal<Object> userTransactionThreadLocal = new ThreadLocal<Object>();

    /**
     * Set once this instance has begun. validate() rejects another begin while it is true unless
     * the manager is nested, and clear() resets it.
     */
    protected boolean alreadyBegin = false;

    protected boolean nestedTransaction = false;

    protected int timeout = LTimeoutStatus.NO_TIMEOUT;

    /**
     * Transaction Begin
     *
     * @throws DevonException
     */
    public abstract void begin() throws DevonException;

    /**
     * Transaction Commit
     *
     * @throws DevonException
     */
    public abstract void commit() throws DevonException;

    /**
     * Transaction Rollback
     *
     * @throws DevonException
     */
    public abstract void rollback() throws DevonException;

    /**
     * Transaction Resources Release but Transaction Manager hold.
     */
    public abstract void release();

    protected LAbstractTransactionManager(String name, int timeout) {
        this.name = name;
        this.timeout = timeout;
    }

    /**
     * Check for Transaction Started.
     *
     * @param name String
     * @return boolean
     */
    public static boolean isAlreadyStarted(String name) {
        boolean ret = false;
        Object obj = userTransactionThreadLocal.get();
        if (obj != null){
            // Matches by suffix of the bound object's class name, so a short name matches any
            // class ending with it. LTMStatus passes fully qualified names.
            if (obj.getClass().getName().endsWith(name)) {
                ret = true;
            }
        }else{
            return false;
        }

        return ret;
    }

    /**
     * Validate current status.
     *
     * @throws DevonException
     */
    public void validate() throws DevonException {

        // A begin fails with FRM_TXM_009 when this instance already began or any manager is bound
        // to this thread. Nested managers are exempt.
        if (alreadyBegin
                || LTMStatus.isTransactionStarted()) {

            if(!isNestedTransaction()){
            	LExceptionPitcher.throwDevonException("FRM_TXM_009", getClass(),
            	"validate()");
            }
        }
    }

    /**
     * Get the name of Transaction Manager.
     *
     * @return the name of Transaction Manager.
     */
    public String getName() {
        return name;
    }

    /**
     * Clear Current Transaction Manager.
     */
    protected void clear() {
        // Unbinds this thread's manager and drops the timeout state before resetting the flag, so
        // LTMStatus no longer reports a running transaction.
        userTransactionThreadLocal.set(null);
        clearTimeout();
        alreadyBegin = false;
    }

    /**
     * Return whether the transaction is nested or not.
     *
     * @return boolean
     */
    public boolean isNestedTransaction() {
        return nestedTransaction;
    }

    /**
     * Set whether the transaction is nested or not.
     *
     */
    public void setNestedTransaction(boolean nestedTransaction) {
        this.nestedTransaction = nestedTransaction;
    }

    /**
     * Transaction Begin 이전에 호출한다.
     */
    public void beginTimeout(){
        // Only a positive timeout starts a deadline. With 0 (NO_TIMEOUT) or the factory's -1
        // default, the thread's existing timeout state is left as it is.
        if (this.timeout > 0){
            LTimeoutStatus.beginTimeout(this.timeout);
        }
    }

    /**
     * Transaction Commit or Rollback 이후에 호출한다.
     */
    public void clearTimeout(){
        LTimeoutStatus.clear();
    }
}
