package raltevan.business.transaction.jta;

import devon.core.config.LConfiguration;
import devon.core.log.LLog;
import devon.core.log.LLogUtils;

/**
 * JTA 트랜잭션 Context, Provider url, JNDI명을 구한다.
 * 
 */
public class LTxInfo {

  /**
   * JTA 트랜잭션 매니저 jndi 명을 얻는다.
   * 
   * @param txName String - 트랜잭션 명
   * @return String - JNDI 명
   */
  public static String getJndiName(String txName) {
    // Stays "" when the configuration read throws. The failure is logged as FRM_TXM_005 and not
    // rethrown.
    String jndiName = "";
    try {
      LConfiguration conf = LConfiguration.getInstance();
      // For txName "jta" the key is /devon/framework/business/transaction/manager<jta>/jndi-name.
      jndiName = conf.get("/devon/framework/business/transaction/manager<" + txName + ">/jndi-name");
    } catch (Exception e) {
      LLog.devon.write(LLogUtils.toDefaultLogForm(LTxInfo.class.getName(), "getJndiName(String txName)", "FRM_TXM_005",
          LLogUtils.getBundleMessage("FRM_TXM_005")));
    }
    return jndiName;
  }

  /**
   * JTA 트랜잭션 매니저 Context Factory 명을 얻는다.
   * 
   * @param txName String - 트랜잭션 명
   * @return String - Context Factory 명
   */
  public static String getContextFactory(String txName) {
    // Stays "" on a configuration failure, which is logged as FRM_TXM_006. The factory then falls
    // back to the default InitialContext.
    String contextFactory = "";
    try {
      LConfiguration conf = LConfiguration.getInstance();
      contextFactory = conf.get("/devon/framework/business/transaction/manager<" + txName + ">/context-factory");
    } catch (Exception e) {
      LLog.devon.write(LLogUtils.toDefaultLogForm(LTxInfo.class.getName(), "getContextFactory(String txName)", "FRM_TXM_006",
          LLogUtils.getBundleMessage("FRM_TXM_006")));
    }
    return contextFactory;
  }

  /**
   * JTA 트랜잭션 매니저 Provider URL을 얻는다.
   * 
   * @param txName String - 트랜잭션 명
   * @return String - Provider URL
   */
  public static String getProviderUrl(String txName) {
    // Stays "" on a configuration failure, which is logged as FRM_TXM_007. This also makes the
    // factory use the default InitialContext.
    String providerUrl = "";
    try {
      LConfiguration conf = LConfiguration.getInstance();
      providerUrl = conf.get("/devon/framework/business/transaction/manager<" + txName + ">/provider-url");
    } catch (Exception e) {
      LLog.devon.write(LLogUtils.toDefaultLogForm(LTxInfo.class.getName(), "getProviderUrl(String txName)", "FRM_TXM_007",
          LLogUtils.getBundleMessage("FRM_TXM_007")));
    }
    return providerUrl;
  }

}
