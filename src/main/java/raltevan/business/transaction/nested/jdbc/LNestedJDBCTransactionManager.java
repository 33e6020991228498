/*
 * Runs a nested transaction on JDBC by reusing the running JDBC transaction manager instead of
 * starting a new one. nestedBegin marks that manager as nested, starts a nested timeout bounded by
 * the parent's remaining time, and switches LConnectionManager into nested-connection mode. Commit
 * and rollback act on the current connection. nestedRelease clears both flags, then closes and
 * resets the connection.
 */
package raltevan.business.transaction.nested.jdbc;

import devon.core.exception.DevonException;
import devon.core.exception.LExceptionPitcher;

import raltevan.business.transaction.LAbstractTransactionManager;
import raltevan.business.transaction.LTMStatus;
import raltevan.business.transaction.LTimeoutStatus;
import raltevan.business.transaction.jdbc.LJDBCTransactionManager;
import raltevan.business.transaction.nested.LNestedTransactionManagerIF;
import raltevan.persistent.dao.LConnectionManager;

public class LNestedJDBCTransactionManager implements LNestedTransactionManagerIF
{
    /**
     * Parent manager marked nested in nestedBegin; it stays null when no transaction was running,
     * and nestedRelease then skips clearing its flag.
     */
    private LJDBCTransactionManager currentTxManager = null;

    public void nestedBegin() throws DevonException
    {
        // 현재 진행중인 트랜젝션이 있는 경우
        if (LTMStatus.isTransactionStarted(1))
        {
            LAbstractTransactionManager txManager = LTMStatus.getTransactionManager();

            // Only one level of nesting is allowed: a parent already marked nested raises
            // FRM_TXM_011, and a non-JDBC parent raises FRM_TXM_012.
            if (txManager.isNestedTransaction()) // 이미 진행중인 트랜젝션이 Nested 트랜젝션인 경우
                LExceptionPitcher.throwDevonException("FRM_TXM_011", LNestedJDBCTransactionManager.class, "nestedBegin()");

            if (txManager instanceof LJDBCTransactionManager)
            {
                currentTxManager = (LJDBCTransactionManager) txManager;
                currentTxManager.setNestedTransaction(true);

                /* Nested Transaction Time Out 처리 */
                int parentTimeout = LTimeoutStatus.getTMRemainingSeconds();
                int nestedTimeout = LTimeoutStatus.getNestedTimeout();
                // The nested timeout never exceeds the parent's remaining seconds when those are
                // non-zero. For example, nested 30 with 10 left calls beginNestedTimeout(10), and
                // nested 5 with 10 left uses the no-argument form. Nested 0 with 10 left starts a
                // 10-second timeout, and when both are 0 no timeout is started.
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
            }
            else
                LExceptionPitcher.throwDevonException("FRM_TXM_012", LNestedJDBCTransactionManager.class, "nestedBegin()");
        }

        LConnectionManager.setNestedConnection(true);
    }

    public void nestedCommit() throws DevonException
    {
        LConnectionManager.commitConnection();
    }

    public void nestedRollback() throws DevonException
    {
        LConnectionManager.rollbackConnection();
    }

    public void nestedRelease() throws DevonException
    {
        if (currentTxManager != null)
            currentTxManager.setNestedTransaction(false);

        LConnectionManager.setNestedConnection(false);
        LConnectionManager.closeConnection();
        LConnectionManager.reset();
    }

    public String getName()
    {
        return "nested jdbc";
    }
}
