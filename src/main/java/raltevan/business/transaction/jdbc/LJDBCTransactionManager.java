package raltevan.business.transaction.jdbc;

import devon.core.exception.DevonException;
import devon.core.exception.LExceptionPitcher;
import devon.core.log.trace.LTrace;

import raltevan.business.transaction.LAbstractTransactionManager;
import raltevan.business.transaction.LConnectionMapper;

/**
 * JDBC 타입의 TransactionManager.
 * 
 */
public class LJDBCTransactionManager extends LAbstractTransactionManager {

  /**
   * Default name used by the no-argument constructor.
   */
  public static final String DEFAULT_NAME = "jdbc";

  /**
   * LJDBCTransactionManager 생성자. 기본명은 jdbc 이다
   */
  public LJDBCTransactionManager() {
    this(DEFAULT_NAME);
  }

  /**
   * LJDBCTransactionManager 생성자. 타임아웃은 0이다
   * 
   * @param name               String - 명칭
   */
  public LJDBCTransactionManager(String name) {
    this(name, 0);
  }

  /**
   * LJDBCTransactionManager 생성자.
   * 
   * @param name               String - 명칭
   * @param timeout            int - 타임아웃
   */
  public LJDBCTransactionManager(String name, int timeout) {
    super(name, timeout);
    LTrace.biz.write("▶[BIZ]TRANSACTION_MANAGER_CREATE tm: " + getName());
  }

  /**
   * Transaction을 시작한다.
   * 
   * @throws DevonException 트랜잭션생성실패
   */
  public void begin() throws DevonException {
    // No connection is opened here. Connections are handled through LConnectionMapper at commit,
    // rollback and release.
    validate();
    userTransactionThreadLocal.set(this);
    alreadyBegin = true;
    // Started after the thread-local is set, so the timeout applies to the transaction now bound
    // to this thread.
    beginTimeout();
    LTrace.biz.write("▶[BIZ]TRANSACTION_MANAGER_BEGIN tm: " + getName());
  }

  /**
   * Transaction을 커밋한다.
   * 
   * @throws DevonException 트랜잭션커밋실패
   */
  public void commit() throws DevonException {
    // Commit is only allowed after begin on this manager. Otherwise FRM_TXM_001 is thrown and
    // LConnectionMapper is not touched.
    if (alreadyBegin) {
      LConnectionMapper.commit();
      LTrace.biz.write("▶[BIZ]TRANSACTION_MANAGER_COMMIT tm: " + getName());
    } else {
      LExceptionPitcher.throwDevonException("FRM_TXM_001", getClass(), "commit()");
    }
  }

  /**
   * Transaction을 롤백한다.
   * 
   * @throws DevonException 트랜잭션롤백실패
   */
  public void rollback() throws DevonException {
    // Same guard as commit: rollback before begin throws FRM_TXM_001.
    if (alreadyBegin) {
      LConnectionMapper.rollback();
      LTrace.biz.write("▶[BIZ]TRANSACTION_MANAGER_ROLLBACK tm: " + getName());
    } else {
      LExceptionPitcher.throwDevonException("FRM_TXM_001", getClass(), "rollback()");
    }
  }

  /**
   * Transaction을 반환한다.
   */
  public void release() {
    // The mapper's connections are closed and the mapper reset before this manager's own state is
    // cleared. Unlike the JTA manager, this happens even for a nested transaction.
    LConnectionMapper.close();
    LConnectionMapper.reset();
    clear();
    LTrace.biz.write("▶[BIZ]TRANSACTION_MANAGER_RELEASE tm: " + getName());
  }
}
