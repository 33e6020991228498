package raltevan.business.transaction.jta;

import devon.core.config.LConfiguration;
import devon.core.exception.DevonException;
import devon.core.exception.LExceptionPitcher;
import devon.core.log.trace.LTrace;

import raltevan.business.transaction.LAbstractTransactionManager;
import raltevan.business.transaction.LConnectionMapper;

import javax.transaction.Transaction;
import javax.transaction.TransactionManager;

/**
 * JTA 타입의 TransactionManager.
 * 
 */
public class LJTATransactionManager extends LAbstractTransactionManager {

  public static final String DEFAULT_NAME = "jta";

  private TransactionManager utx = null;

  /**
   * LJTATransactionManager 생성자. 기본명은 jta 이고 타임아웃은 0이다
   */
  public LJTATransactionManager() {
    // Calls the two-argument constructor directly, so the configured timeout is never read and the
    // timeout stays 0.
    this(DEFAULT_NAME, 0);
  }

  /**
   * LJTATransactionManager 생성자. 타임아웃은 설정에서 읽는다
   * 
   * @param name               String - 명칭
   */
  public LJTATransactionManager(String name) {
    // The full two-argument constructor runs first, including the factory lookup and the create
    // trace, with timeout 0. Only afterwards is the timeout replaced by the configured one.
    this(name, 0);
    int timeout = 0;
    try {
        // For name "jta" the key is devon/framework/business/transaction/manager<jta>/timeout. A
        // missing key or a failed read gives 0.
        timeout = LConfiguration.getInstance().getInt("devon/framework/business/transaction/manager<" + name + ">/timeout", 0);
    } catch (DevonException e) {
        timeout = 0;
    }
    this.timeout = timeout;
  }

  /**
   * LJTATransactionManager 생성자.
   * 
   * @param name               String - 명칭
   * @param timeout            int - 타임아웃
   */
  public LJTATransactionManager(String name, int timeout) {
    super(name, timeout);
    try {
      Object cls = null;
      LJTATransactionManagerFactory ds = new LJTATransactionManagerFactory(name);
      cls = ds.getTransactionManager();
      // utx stays null if the factory returns anything that is not a TransactionManager. In that
      // case the failure only shows up later, in begin, commit and the other calls.
      if (cls instanceof TransactionManager) utx = (TransactionManager) cls;

      LTrace.biz.write("▶[BIZ]TRANSACTION_MANAGER_CREATE tm: " + getName());
    } catch (Exception e) {
      // Lookup failures leave the constructor as an unchecked exception with FRM_TXM_010.
      LExceptionPitcher.throwRuntimeException("FRM_TXM_010", getClass(), "LJTATransactionManager(String name)", e);
    }
  }

  /**
   * Transaction을 시작한다.
   * 
   * @throws DevonException 트랜잭션생성실패
   */
  public void begin() throws DevonException {
    validate();
    userTransactionThreadLocal.set(this);
    // The thread-local and alreadyBegin are set before utx.begin. If utx.begin fails, FRM_TXM_002
    // is thrown with this state still set, so the caller must still call release.
    alreadyBegin = true;

    try {
      beginTimeout();
      // Zero or a negative value skips the call and leaves the transaction manager's own timeout
      // setting in place.
      if (timeout > 0) utx.setTransactionTimeout(timeout);
      utx.begin();
      LTrace.biz.write("▶[BIZ]TRANSACTION_MANAGER_BEGIN tm: " + getName());
    } catch (Exception e) {
      LExceptionPitcher.throwDevonException("FRM_TXM_002", getClass(), "begin()", e);
    }
  }

  /**
   * Transaction을 커밋한다.
   * 
   * @throws DevonException 트랜잭션커밋실패
   */
  public void commit() throws DevonException {
    try {
      if (alreadyBegin) {
        utx.commit();
        LTrace.biz.write("▶[BIZ]TRANSACTION_MANAGER_COMMIT tm: " + getName());
      } else {
        LExceptionPitcher.throwDevonException("FRM_TXM_001", getClass(), "commit()");
      }
    } catch (Exception e) {
      LExceptionPitcher.throwDevonException("FRM_TXM_003", getClass(), "commit()", e);
    }
  }

  /**
   * Transaction을 롤백한다.
   * 
   * @throws DevonException 트랜잭션롤백실패
   */
  public void rollback() throws DevonException {
    try {
      if (alreadyBegin) {
        utx.rollback();
        LTrace.biz.write("▶[BIZ]TRANSACTION_MANAGER_ROLLBACK tm: " + getName());
      } else {
        LExceptionPitcher.throwDevonException("FRM_TXM_001", getClass(), "rollback()");
      }
    } catch (Exception e) {
      LExceptionPitcher.throwDevonException("FRM_TXM_004", getClass(), "rollback()", e);
    }
  }

  /**
   * Transaction을 반환한다.
   */
  public void release() {
    if (!isNestedTransaction()) {
      LConnectionMapper.close();
      LConnectionMapper.reset();
    }
    clear();
    LTrace.biz.write("▶[BIZ]TRANSACTION_MANAGER_RELEASE tm: " + getName());
  }

  /**
   * Only read in begin, so a new value applies from the next begin onward.
   */
  public void setTimeout(int timeout) {
    this.timeout = timeout;
  }

  /**
   * Transaction을 일시적으로 중단한다.
   * 
   * @throws DevonException
   */
  public Transaction suspend() throws DevonException {

    Transaction transaction = null;

    try {
      if (alreadyBegin) {
        // The returned Transaction is what resume expects back.
        transaction = utx.suspend();
        LTrace.biz.write("▶[BIZ]TRANSACTION_MANAGER_SUSPEND tm: " + getName());
      } else {
        LExceptionPitcher.throwDevonException("FRM_TXM_001", getClass(), "suspend()");
      }
    } catch (Exception e) {
      LExceptionPitcher.throwDevonException("FRM_TXM_004", getClass(), "suspend()", e);
    }

    return transaction;
  }

  /**
   * 중단된 Transaction을 재개한다.
   * 
   * @param transaction Transaction - 트랜잭션
   * @throws DevonException
   */
  public void resume(Transaction transaction) throws DevonException {

    try {
      // Requires only a looked-up manager, not alreadyBegin, so a transaction can be resumed on a
      // manager that has not begun one. The resumed manager is bound to the thread again, in place
      // of the nested manager that began meanwhile.
      if (utx != null) {
        utx.resume(transaction);
        userTransactionThreadLocal.set(this);
        LTrace.biz.write("▶[BIZ]TRANSACTION_MANAGER_RESUME tm: " + getName());
      } else {
        LExceptionPitcher.throwDevonException("FRM_TXM_001", getClass(), "resume()");
      }
    } catch (Exception e) {
      LExceptionPitcher.throwDevonException("FRM_TXM_004", getClass(), "resume()", e);
    }
  }

  /**
   * Nested 트랙잭션이 아닌경우 Transaction을 지운다.
   */
  protected void clear() {
    // A nested transaction keeps the thread-local, the begun flag and the timeout, so the
    // enclosing transaction can still commit or roll back.
    if (!nestedTransaction) {
      userTransactionThreadLocal.set(null);
      alreadyBegin = false;
      clearTimeout();
    }
  }
}
