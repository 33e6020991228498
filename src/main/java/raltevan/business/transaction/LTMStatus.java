/*
 * Answers whether the current thread has a transaction manager registered, optionally limited to
 * particular kinds, and returns that manager. Every check reads the single thread-local slot in
 * LAbstractTransactionManager and compares the stored object's class name against the full name of
 * the JDBC, JTA or external manager class.
 */
package raltevan.business.transaction;

import raltevan.business.transaction.external.LExternalTransactionManager;
import raltevan.business.transaction.jdbc.LJDBCTransactionManager;
import raltevan.business.transaction.jta.LJTATransactionManager;

/**
 * 트랜젝션 매니져의 현재 상태를 저장하고 있는 Status 클래스.<br>
 * 트랜젝션의 시작, 중지, 종료 등을 요청시 현재 트랜젝션의 상태를 관리한다.
 */

public class LTMStatus {

    /**
     * Mode flags are distinct bits so callers can combine them, e.g. JDBC | NONE = 9 asks whether
     * a JDBC transaction is running or none is.
     */
    public static final int JDBC = 1;
    public static final int JTA = 2;
    public static final int EXTERNAL = 4;
    public static final int NONE = 8;

    private static final String JDBC_TRANSACTION_MANAGER = LJDBCTransactionManager.class.getName();
    private static final String JTA_TRANSACTION_MANAGER = LJTATransactionManager.class.getName();
    private static final String EXTERNAL_TRANSACTION_MANAGER = LExternalTransactionManager.class.getName();

    public static boolean isTransactionStarted () {

        if (LJDBCTransactionManager.isAlreadyStarted(JDBC_TRANSACTION_MANAGER))
        {
            return true;
        }
        else if (LJTATransactionManager.isAlreadyStarted(JTA_TRANSACTION_MANAGER))
        {
            return true;
        }
        else if (LExternalTransactionManager.isAlreadyStarted(EXTERNAL_TRANSACTION_MANAGER))
        {
            return true;
        }

        return false;
    }

    public static boolean isTransactionStarted(int mode) {
        boolean jdbc = false;
        boolean jta = false;
        boolean external = false;
        boolean none = false;

        if ((mode & JDBC) == JDBC)
        {
            jdbc = LJDBCTransactionManager.isAlreadyStarted(JDBC_TRANSACTION_MANAGER);
        }

        if ((mode & JTA) == JTA)
        {
            jta = LJTATransactionManager.isAlreadyStarted(JTA_TRANSACTION_MANAGER);
        }

        if ((mode & EXTERNAL) == EXTERNAL)
        {
            external = LExternalTransactionManager.isAlreadyStarted(EXTERNAL_TRANSACTION_MANAGER);
        }

        if ((mode & NONE) == NONE)
        {
            none = !isTransactionStarted();
        }


        // Only the selected bits are tested, so mode 0 always yields false; NONE counts as true
        // when none of the three manager classes is found.
        if (jdbc || jta || external || none)
        {
            return true;
        }

        return false;
    }

    /**
     * Returns null when no manager has been set for this thread.
     */
    public static LAbstractTransactionManager getTransactionManager()
    {
    	return (LAbstractTransactionManager) LAbstractTransactionManager.userTransactionThreadLocal.get();
    }
}
