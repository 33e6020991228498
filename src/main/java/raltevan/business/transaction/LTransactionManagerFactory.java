/*
 * Builds transaction managers from configuration: the manager class and default timeout are looked
 * up under manager<txName>, and the class is instantiated reflectively through its (String, int)
 * constructor. Nested managers are chosen to match the kind of manager already registered on the
 * current thread, or, when none is, by a configured default type.
 */
package raltevan.business.transaction;

import devon.core.config.LConfiguration;
import devon.core.exception.DevonException;
import devon.core.exception.LExceptionPitcher;
import devon.core.util.LClassUtils;

import raltevan.business.transaction.jdbc.LJDBCTransactionManager;
import raltevan.business.transaction.jta.LJTATransactionManager;
import raltevan.business.transaction.nested.LNestedTransactionManagerIF;
import raltevan.business.transaction.nested.jdbc.LNestedJDBCTransactionManager;
import raltevan.business.transaction.nested.jta.LNestedJTATransactionManager;

/**
 * Transaction Manager Factory Class.<br>
 * create all of types including nested transaction manager
 */

public class LTransactionManagerFactory {

    /**
     * Transaction Manager Factory.
     *
     * @param txName Transaction Manager Name
     * @return LAbstractTransactionManager instance
     * @throws DevonException
     */
    public static LAbstractTransactionManager createTransactionManager(String txName) throws DevonException {
        // A missing timeout setting yields -1, which beginTimeout in LAbstractTransactionManager
        // ignores because it only starts a timer for values above zero.
        int timeout = LConfiguration.getInstance().getInt("devon/framework/business/transaction/manager<"+txName+">/timeout", -1);
        return createTransactionManager(txName, timeout);
    }

    /**
     * Transaction Manager Factory.
     *
     * @param txName Transaction Manager Name
     * @param timeout Transaction Timeout(Second)
     * @return LAbstractTransactionManager instance
     * @throws DevonException
     */
    public static LAbstractTransactionManager createTransactionManager(String txName, int timeout) throws DevonException {

        String txClassNamePath = "/devon/framework/business/transaction/manager<"+txName+">/class";
        String txClassName = LConfiguration.getInstance().get(txClassNamePath);

        // The constructor signature must be (String, int), matching LAbstractTransactionManager's
        // protected constructor; Integer.TYPE names the primitive int parameter, and the timeout
        // is autoboxed into params.
        Class[] classParam = {String.class, Integer.TYPE};
        Object[] params = {txName, timeout};

        LAbstractTransactionManager txManager = (LAbstractTransactionManager)LClassUtils.getInstance(txClassName,classParam,params,LAbstractTransactionManager.class);

        return txManager;
    }


    public static LNestedTransactionManagerIF
            createNestedTransactionManager() throws DevonException
    {
        // Delegates with NO_TIMEOUT (0); a stored nested timeout of 0 counts as absent in
        // LTimeoutStatus.isTimeoutExists, which tests for values above zero.
        return createNestedTransactionManager(LTimeoutStatus.NO_TIMEOUT);
    }

    /**
     * Factory Method for Nested Transaction Manager.
     *
     * @param nestedTimeout Nested Transaction Timeout(Second)
     * @return LNestedTransactionManagerIF instance
     * @throws DevonException
     */
    public static LNestedTransactionManagerIF
        createNestedTransactionManager(
            int nestedTimeout) throws DevonException
    {
        LNestedTransactionManagerIF nestedTxManager = null;
        if (LTMStatus.isTransactionStarted())
        {
            LAbstractTransactionManager txManager =
                LTMStatus.getTransactionManager();

            // The nested timeout is stored on this thread before the nested manager is created;
            // the no-transaction branch below does not record it.
            LTimeoutStatus.setNestedTimeout(nestedTimeout);

            // The nested manager follows the outer one: JDBC gives a nested JDBC manager, JTA a
            // nested JTA one, and any other type, such as the external manager, raises
            // FRM_TXM_014.
            if (txManager instanceof LJDBCTransactionManager)
            {
                nestedTxManager = new LNestedJDBCTransactionManager();
            }
            else if (txManager instanceof LJTATransactionManager)
            {
                nestedTxManager = new LNestedJTATransactionManager();
            }
            else
            {
            	LExceptionPitcher.throwDevonException
            	("FRM_TXM_014", LTransactionManagerFactory.class,
                      "createNestedTransactionManager()");
            }
        }
        else
        {
            String conf = "devon/framework/business/transaction/manager<nested>/default-type";
            String defaultType =
                LConfiguration.getInstance().getString(conf, "jdbc");
            // The comparison is exact and case-sensitive, so a configured "JDBC" falls through to
            // FRM_TXM_014; an absent setting defaults to jdbc.
            if ("jdbc".equals(defaultType))
            {
                nestedTxManager = new LNestedJDBCTransactionManager();
            }
            else if ("jta".equals(defaultType))
            {
                nestedTxManager = new LNestedJTATransactionManager();
            }
            else
            {
            	LExceptionPitcher.throwDevonException
            	 ("FRM_TXM_014", LTransactionManagerFactory.class,
                     "createNestedTransactionManager()");
            }
        }
        return nestedTxManager;
    }
}
