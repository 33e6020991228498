/*
 * Runs a nested transaction on JTA as a separate transaction. nestedBegin suspends any running JTA
 * transaction, keeps it, and begins a fresh LJTATransactionManager flagged as nested, under a
 * timeout bounded by the parent's remaining time. Commit or rollback ends that new transaction and
 * releases its manager. nestedRelease releases it and resumes the suspended parent.
 */
package raltevan.business.transaction.nested.jta;

import devon.core.exception.DevonException;
import devon.core.exception.LExceptionPitcher;

import raltevan.business.transaction.LAbstractTransactionManager;
import raltevan.business.transaction.LTMStatus;
import raltevan.business.transaction.LTimeoutStatus;
import raltevan.business.transaction.jta.LJTATransactionManager;
import raltevan.business.transaction.nested.LNestedTransactionManagerIF;

import javax.transaction.Transaction;

public class LNestedJTATransactionManager implements LNestedTransactionManagerIF
{
    private LJTATransactionManager currentTxManager = null;
    private LJTATransactionManager newTxManager = null;
    /**
     * Suspended parent transaction that nestedRelease hands back to currentTxManager.resume; it is
     * null when no parent was running.
     */
    private Transaction transaction = null;

    public void nestedBegin() throws DevonException
    {
        // 현재 진행중인 트랜젝션이 있는 경우
        if (LTMStatus.isTransactionStarted(2))
        {
            LAbstractTransactionManager txManager = LTMStatus.getTransactionManager();

            // Nesting is limited to one level: a parent already flagged nested raises FRM_TXM_011,
            // and a non-JTA parent raises FRM_TXM_013 before anything is suspended.
            if (txManager.isNestedTransaction()) // 이미 진행중인 트랜젝션이 Nested 트랜젝션인 경우
            {
                LExceptionPitcher.throwDevonException("FRM_TXM_011", LNestedJTATransactionManager.class, "nestedBegin()");
            }

            if (txManager instanceof LJTATransactionManager)
            {
                currentTxManager = (LJTATransactionManager) txManager;
                transaction = currentTxManager.suspend();
            }
            else
                LExceptionPitcher.throwDevonException("FRM_TXM_013", LNestedJTATransactionManager.class, "nestedBegin()");
        }

        // The new manager is created whether or not a parent existed, so the nested work always
        // runs in its own transaction.
        newTxManager = new LJTATransactionManager();
        newTxManager.setNestedTransaction(true);

        /* Nested Transaction Time Out 처리 */
        int parentTimeout = LTimeoutStatus.getTMRemainingSeconds();
        int nestedTimeout = LTimeoutStatus.getNestedTimeout();
        // Uses the same capping as the JDBC variant but applies it even with no parent. For
        // example, nested 20 with 8 seconds left calls beginNestedTimeout(8).
        if (nestedTimeout == 0)
        {
            if (parentTimeout != 0)
                LTimeoutStatus.beginNestedTimeout(parentTimeout);
        }
        else
        {
            if (parentTimeout != 0 && nestedTimeout > parentTimeout)
                LTimeoutStatus.beginNestedTimeout(parentTimeout);
            else
                LTimeoutStatus.beginNestedTimeout();
        }

        newTxManager.begin();
    }

    public void nestedCommit() throws DevonException
    {
        try
        {
            if (newTxManager != null)
                newTxManager.commit();
        }
        catch (DevonException e)
        {
            throw e;
        }
        finally
        {
            // Release runs in finally, so the new manager is released whether commit succeeds or
            // throws; the caught exception is rethrown unchanged.
            if (newTxManager != null)
                newTxManager.release();
        }
    }

    public void nestedRollback() throws DevonException
    {
        try
        {
            if (newTxManager != null)
                newTxManager.rollback();
        }
        catch (DevonException e)
        {
            throw e;
        }
        finally
        {
            if (newTxManager != null)
                newTxManager.release();
        }
    }

    public void nestedRelease() throws DevonException
    {
        if (newTxManager != null)
            newTxManager.release();

        // The parent is resumed only after the nested manager has been released, so the suspended
        // transaction comes back once the nested one is finished.
        if (currentTxManager != null)
        {
            currentTxManager.setNestedTransaction(false);
            currentTxManager.resume(transaction);
        }
    }

    public String getName()
    {
        return "nested jta";
    }

}
