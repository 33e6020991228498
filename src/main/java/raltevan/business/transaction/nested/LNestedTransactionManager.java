/*
 * Wraps a nested transaction manager obtained from LTransactionManagerFactory and adds trace
 * logging and error codes around it. nestedBegin must run first: it creates the underlying manager
 * with the configured timeout and starts it. The commit, rollback and release calls then forward
 * to that same instance. Each call to nestedBegin replaces the held manager with a new one.
 */
package raltevan.business.transaction.nested;

import devon.core.exception.DevonException;
import devon.core.exception.LExceptionPitcher;
import devon.core.log.trace.LTrace;

import raltevan.business.transaction.LTransactionManagerFactory;

/**
 * LNestedTransactionManager Wrapper class
 */
public class LNestedTransactionManager
{
    private LNestedTransactionManagerIF nestedTxManager = null;
    /**
     * Seconds handed to the factory when nestedBegin creates the manager; the no-argument
     * constructor leaves it at 0.
     */
    private int nestedTimeout = 0;

    public LNestedTransactionManager()
    {
    }

    public LNestedTransactionManager(int timeout)
    {
        nestedTimeout = timeout;
    }

    public void nestedBegin() throws DevonException
    {
        nestedTxManager = LTransactionManagerFactory.createNestedTransactionManager(nestedTimeout);
        // This line logs before the null check, so a failed creation is traced with a null name
        // and then FRM_TXM_015 is thrown.
        LTrace.biz.write("▶[BIZ]NESTED_TRANSACTION_MANAGER_CREATE tm: " + getName());
        if (nestedTxManager != null)
        {
            nestedTxManager.nestedBegin();
            LTrace.biz.write("▶[BIZ]NESTED_TRANSACTION_MANAGER_BEGIN tm: " + getName());
        }
        else
            LExceptionPitcher.throwDevonException("FRM_TXM_015", LNestedTransactionManager.class, "nestedBegin");
    }

    public void nestedCommit() throws DevonException
    {
        // Without a prior successful nestedBegin the manager is null, and FRM_TXM_016 is thrown
        // instead of committing; rollback and release follow the same rule with codes 017 and 018.
        if (nestedTxManager != null)
        {
            nestedTxManager.nestedCommit();
            LTrace.biz.write("▶[BIZ]NESTED_TRANSACTION_MANAGER_COMMIT tm: " + getName());
        }
        else
            LExceptionPitcher.throwDevonException("FRM_TXM_016", LNestedTransactionManager.class, "nestedCommit");
    }

    public void nestedRollback() throws DevonException
    {
        if (nestedTxManager != null)
        {
            nestedTxManager.nestedRollback();
            LTrace.biz.write("▶[BIZ]NESTED_TRANSACTION_MANAGER_ROLLBACK tm: " + getName());
        }
        else
            LExceptionPitcher.throwDevonException("FRM_TXM_017", LNestedTransactionManager.class, "nestedRollback");
    }

    public void nestedRelease() throws DevonException
    {
        if (nestedTxManager != null)
        {
            nestedTxManager.nestedRelease();
            LTrace.biz.write("▶[BIZ]NESTED_TRANSACTION_MANAGER_RELEASE tm: " + getName());
        }
        else
            LExceptionPitcher.throwDevonException("FRM_TXM_018", LNestedTransactionManager.class, "nestedRelease");
    }

    public String getName()
    {
        // the manager may not have been created yet
        if (nestedTxManager == null)
            return null;
        return nestedTxManager.getName();
    }
}
