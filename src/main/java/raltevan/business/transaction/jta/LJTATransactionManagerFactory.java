package raltevan.business.transaction.jta;

import devon.core.config.LConfiguration;
import devon.core.exception.DevonException;
import devon.core.exception.LExceptionPitcher;
import devon.core.util.LClassUtils;
import devon.core.util.LNullUtils;

import java.lang.reflect.Method;
import java.util.Properties;

import javax.naming.InitialContext;
import javax.transaction.TransactionManager;
import javax.transaction.UserTransaction;

/**
 * JTA 트랜잭션 매니저를 생성한다.
 * 
 */
public class LJTATransactionManagerFactory {

  private TransactionManager utx = null;

  /**
   * Built from context-factory and provider-url; getFromJNDI looks the manager up in it.
   */
  private InitialContext ctx = null;

  /**
   * LJTATransactionManagerFactory 생성자
   * 
   * @param txName                 String - 트랜잭션 명
   * @throws DevonException
   */
  public LJTATransactionManagerFactory(String txName) throws DevonException {

    String jndiName = LTxInfo.getJndiName(txName);
    String contextFactory = LTxInfo.getContextFactory(txName);
    String providerUrl = LTxInfo.getProviderUrl(txName);

    if (utx == null) {
      try {
        // Explicit naming properties are used only when both the context factory and the provider
        // URL are set. Otherwise the default InitialContext is used.
        if (LNullUtils.isNone(contextFactory) || LNullUtils.isNone(providerUrl)) {
          ctx = new InitialContext();
        } else {
          Properties props = new Properties();
          props.put("java.naming.factory.initial", contextFactory);
          props.put("java.naming.provider.url", providerUrl);
          ctx = new InitialContext(props);
        }

        utx = setTransactionManager(txName);
      } catch (Exception e) {
        // Any failure becomes FRM_TXM_008, reported with the configured JNDI name.
        LExceptionPitcher.throwDevonException("FRM_TXM_008", new String[] { jndiName }, getClass(),
            "LTransactionManagerFactory(String txName)", e);
      } finally {
        if (ctx != null) {
          try {
            ctx.close();
          } catch (Exception ignore) {
          }
        }
      }
    }

  }

  /**
   * @return TransactionManager 반환
   */
  public TransactionManager getTransactionManager() {
    return utx;
  }

  /**
   * 트래잭션 매니저를 설정한다.
   * 
   * @param txName String - 트랜잭션명
   * @return transactionmanager
   * @throws Exception
   */
  public TransactionManager setTransactionManager(String txName) throws Exception {
    TransactionManager tm = null;
    String transactionManagerFactory = "";
    String wasType = "";
    LConfiguration conf = LConfiguration.getInstance();

    // Both keys are read from the manager<txName> entry. The was-type match ignores case.
    transactionManagerFactory = conf.getString("/devon/framework/business/transaction/manager<" + txName + ">/transaction-factory", "");
    wasType = conf.getString("/devon/framework/business/transaction/manager<" + txName + ">/was-type", "");

    // websphere and weblogic are reached through a factory class. jeus and jboss are reached by
    // JNDI lookup. Any other or empty was-type returns null.
    if (wasType.equalsIgnoreCase("websphere") || wasType.equalsIgnoreCase("weblogic")) {
      tm = getFromTransactionManagerFactory(transactionManagerFactory);
    } else if (wasType.equalsIgnoreCase("jeus")) {
      tm = getFromJNDI(txName);
    } else if (wasType.equalsIgnoreCase("jboss")) {
      tm = getFromJNDI(txName);
    }

    return tm;
  }

  /**
   * 팩토리 클래스의 getTransactionManager 를 호출하여 TransactionManager 를 가져온다.
   * 
   * @param className String - 클래스명
   * @return TransactionManager - 트랜잭션 매니저
   * @throws Exception
   */
  public TransactionManager getFromTransactionManagerFactory(String className) throws Exception {
    TransactionManager tm = null;
    Class cls = LClassUtils.getClass(className);
    // The class must have a public no-argument getTransactionManager. Passing the Class as the
    // target works only because reflection ignores the target for a static method.
    Method method = cls.getMethod("getTransactionManager", null);
    tm = (TransactionManager) method.invoke(cls, null);
    return tm;
  }

  /**
   * JTA Transaction Name으로 JNDI를 조회하여 JTA 트랜잭션 매니저를 가져온다.
   * 
   * @param txName String - 트랜잭션명
   * @return TransactionManager - 트랜잭션 매니저
   * @throws Exception
   */
  public TransactionManager getFromJNDI(String txName) throws Exception {
    TransactionManager tm = null;
    String jndiName = LTxInfo.getJndiName(txName);
    InitialContext ctx = this.ctx != null ? this.ctx : new InitialContext();
    // The object bound at the configured name must be a TransactionManager, or the cast throws
    // ClassCastException.
    tm = (TransactionManager) ctx.lookup(jndiName);
    return tm;
  }

  /**
   * JNDI에서 UserTransaction 을 조회하여 TransactionManager 인 경우 반환한다.
   * 
   * @param txName String - 트랜잭션명
   * @return TransactionManager - 트랜잭션 매니저
   * @throws Exception
   */
  public TransactionManager getFromUserTransaction(String txName) throws Exception {
    TransactionManager tm = null;
    String jndiName = LTxInfo.getJndiName(txName);
    InitialContext ctx = new InitialContext();
    UserTransaction ut = (UserTransaction) ctx.lookup(jndiName);
    // The object must be a UserTransaction to pass the cast. It is returned only if it also
    // implements TransactionManager, and null is returned otherwise.
    if (ut instanceof TransactionManager) tm = (TransactionManager) ut;
    return tm;
  }
}
