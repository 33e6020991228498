package raltevan.business.transaction.external;

import devon.core.exception.DevonException;
import devon.core.log.trace.LTrace;

import raltevan.business.transaction.LAbstractTransactionManager;

/**
 * external 타입의 TransactionManager.
 * 
 */
public class LExternalTransactionManager extends LAbstractTransactionManager {

  /**
   * Default name used by the no-argument constructor.
   */
  public static final String DEFAULT_NAME = "external";

  /**
   * LExternalTransactionManager 생성자. 기본명은 external 이다
   */
  public LExternalTransactionManager() {
    this(DEFAULT_NAME);
  }

  /**
   * LExternalTransactionManager 생성자. 타임아웃은 0이다
   * 
   * @param name               String - 명칭
   */
  public LExternalTransactionManager(String name) {
    this(name, 0);
  }

  /**
   * LExternalTransactionManager 생성자.
   * 
   * @param name               String - 명칭
   * @param timeout            int - 타임아웃
   */
  public LExternalTransactionManager(String name, int timeout) {
    super(name, timeout);
    LTrace.biz.write("▶[BIZ]TRANSACTION_MANAGER_CREATE tm: " + getName());
  }

  /**
   * Transaction을 시작한다.
   * 
   * @throws DevonException 트랜잭션생성실패
   */
  public void begin() throws DevonException {
    // Only marks this manager as begun on the current thread. No transaction resource is opened
    // here, so commit and rollback below have nothing to act on.
    validate();
    userTransactionThreadLocal.set(this);
    alreadyBegin = true;
    LTrace.biz.write("▶[BIZ]TRANSACTION_MANAGER_BEGIN tm: " + getName());
  }

  /**
   * Transaction을 커밋한다.
   * 
   * @throws DevonException 트랜잭션커밋실패
   */
  public void commit() throws DevonException {
    // Only traces, with no check of alreadyBegin. Unlike the JDBC manager, commit before begin
    // does not throw.
    LTrace.biz.write("▶[BIZ]TRANSACTION_MANAGER_COMMIT tm: " + getName());
  }

  /**
   * Transaction을 롤백한다.
   * 
   * @throws DevonException 트랜잭션롤백실패
   */
  public void rollback() throws DevonException {
    LTrace.biz.write("▶[BIZ]TRANSACTION_MANAGER_ROLLBACK tm: " + getName());
  }

  /**
   * Transaction을 반환한다.
   */
  public void release() {
    // Clearing resets the thread-local state set by begin, so the next begin on this thread starts
    // fresh.
    clear();
    LTrace.biz.write("▶[BIZ]TRANSACTION_MANAGER_RELEASE tm: " + getName());
  }
}
