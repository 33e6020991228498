package raltevan.business.transaction;

import devon.core.exception.DevonException;
import devon.core.exception.LExceptionPitcher;
import devon.core.exception.LRuntimeException;
import devon.core.util.context.LContextThreadLocal;

import java.util.Date;

/**
 * 트랜젝션의 timeout 설정을 담고 있는 리소스 클래스.
 */
public class LTimeoutStatus {

    public static final int NO_TIMEOUT = 0;

    /**
     * All per-thread timeout state shares one LData under the keys "timeout", "finishDate",
     * "nestedTimeout" and "nestedFinishDate". Service-proxy names use the same key space, so a
     * timeoutNm equal to one of those keys overwrites it.
     */
    private static LContextThreadLocal userTimeoutThreadLocal = new LContextThreadLocal();

    /**
     * Transaction Timeout(Second)이 0보다 작으면 적용하지 않는다.
     *
     * @param timeout 초 단위의 시간
     */
    public static void setTimeout(int timeout)
    {
        userTimeoutThreadLocal.getLData().set("timeout", timeout);
    }

    /**
     * Get Transaction Timeout(Second)
     *
     * @return timeout 초 단위의 시간
     */
    public static int getTimeout()
    {
        if(userTimeoutThreadLocal == null) return NO_TIMEOUT;

        // An unset key reads as NO_TIMEOUT (0).
        int timeout = userTimeoutThreadLocal.getLData().get("timeout")==null?NO_TIMEOUT:userTimeoutThreadLocal.getLData().getInt("timeout");
        return timeout;
    }

    /**
     * Transaction Begin 이전에 호출한다.
     */
    public static void beginTimeout()
    {
        // Deadline is now plus timeout seconds, computed in long to avoid int overflow. For
        // example, 30 gives now + 30000 ms. With timeout 0 the deadline is now, so
        // getTMRemainingSeconds throws at once.
        userTimeoutThreadLocal.getLData().set("finishDate", new Date(System.currentTimeMillis() + (getTimeout() * 1000L)));
    }

    /**
     * Transaction Begin 이전에 호출한다.
     * @param timeout
     */
    public static void beginTimeout(int timeout)
    {
        setTimeout(timeout);
        beginTimeout();
    }

    /**
     * Transaction Timeout(Second)이 0보다 작으면 적용하지 않는다. for nested transaction.
     *
     * @param nestedTimeout 초 단위의 시간
     */
    public static void setNestedTimeout(int nestedTimeout)
    {
        userTimeoutThreadLocal.getLData().set("nestedTimeout", nestedTimeout);
    }

    /**
     * Get Transaction Timeout(Second) for nested transaction.
     *
     * @return timeout 초 단위의 시간
     */
    public static int getNestedTimeout()
    {
        if(userTimeoutThreadLocal == null) return NO_TIMEOUT;

        int nestedTimeout = userTimeoutThreadLocal.getLData().get("nestedTimeout")==null?NO_TIMEOUT:userTimeoutThreadLocal.getLData().getInt("nestedTimeout");
        return nestedTimeout;
    }

    /**
     * Transaction Begin 이전에 호출한다.
     */
    public static void beginNestedTimeout()
    {
        userTimeoutThreadLocal.getLData().set("nestedFinishDate", new Date(System.currentTimeMillis() + (getNestedTimeout() * 1000L)));
    }

    /**
     * Transaction Begin 이전에 호출한다.
     * @param nestedTimeout
     */
    public static void beginNestedTimeout(int nestedTimeout)
    {
        setNestedTimeout(nestedTimeout);
        beginNestedTimeout();
    }

    /**
     * setTimeout() 이 호출되었는지 여부를 반환한다.
     *
     * @return boolean
     */
    public static boolean isTimeoutExists() {
        LAbstractTransactionManager tm = LTMStatus.getTransactionManager();
        // When the bound manager is nested, only the nested keys count and the outer timeout is
        // ignored.
        if (tm != null && tm.isNestedTransaction()) {
            if (getNestedTimeout() > 0) {
                return true;
            } else {
                return false;
            }
        } else {
            if (getTimeout() > 0) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * 트렌젝션실행의 완료 시간이 남아 있는지 여부를 반환한다.
     *
     * @return boolean
     */
    public static boolean isRemaining() {
        try {
            // getRemainingSeconds returns 0 when no deadline was started, so false here means
            // either expired or never started. isTimeoutExists tells the two apart.
            if (getRemainingSeconds() > 0) {
                return true;
            } else {
                return false;
            }
        } catch (LTransactionTimeoutException e) {
            return false;
        }
    }

     /**
     * 트렌젝션실행의 완료 예정시간까지 남은 시간을 초단위로 반환한다.<br>
     * 완료시간이 초과되었을 경우 NEGATIVE 타임아웃이 발생하는 예외를 일으킨다.
     *
     * @return int
     * @throws LTransactionTimeoutException
     */
    public static int getRemainingSeconds() throws LTransactionTimeoutException {
        if(userTimeoutThreadLocal == null) return NO_TIMEOUT;

        LAbstractTransactionManager tm = LTMStatus.getTransactionManager();
        if (tm != null && tm.isNestedTransaction()) {
            // Same nested-or-outer choice as isTimeoutExists, so both checks always look at the
            // same deadline.
            return getNestedRemainingSeconds();
        } else {
            return getTMRemainingSeconds();
        }
    }

    /**
     * 트랜잭션매니저에서 타임아웃이 설정 된 상태인 경우 타임아웃 가능시간까지 남은 시간을 초단위로 반환한다.
     *
     * @return int
     * @throws LTransactionTimeoutException
     */
    public static int getTMRemainingSeconds() throws LTransactionTimeoutException {
        if(userTimeoutThreadLocal == null) return NO_TIMEOUT;

        Date finishDate = (Date) userTimeoutThreadLocal.getLData().get("finishDate");
        if (finishDate == null) {
            // No deadline yields 0, not an exception.
            return 0;
        }
        // Division truncates toward zero. With 1.9 s left this gives 1, and with 0.9 s left it
        // gives 0, which counts as expired.
        int remainingSecs = (int) ((finishDate.getTime() - System.currentTimeMillis()) / 1000L);
        if (remainingSecs <= 0) {
            throw new LTransactionTimeoutException(
                    "Transaction Timeout Occurred: FinishDate was " +
                    finishDate);
        } else {
            return remainingSecs;
        }
    }

    /**
     * 중첩 트랜잭션시 타임아웃이 설정 된 상태인 경우 타임아웃 가능시간까지 남은 시간을 초단위로 반환한다.
     *
     * @return int
     * @throws LTransactionTimeoutException
     */
    public static int getNestedRemainingSeconds() throws LTransactionTimeoutException {
        if(userTimeoutThreadLocal == null) return NO_TIMEOUT;

        Date nestedFinishDate = null;
        LAbstractTransactionManager tm = LTMStatus.getTransactionManager();
        // The nested deadline is read only while a nested manager is bound. Otherwise this returns
        // 0 even if nestedFinishDate was set.
        if (tm != null && tm.isNestedTransaction()) {
            nestedFinishDate = (Date)userTimeoutThreadLocal.getLData().get("nestedFinishDate");
        }
        if (nestedFinishDate == null) {
            return 0;
        }
        int remainingSecs = (int) ((nestedFinishDate.getTime() - System.currentTimeMillis()) / 1000L);
        if (remainingSecs <= 0) {
            throw new LTransactionTimeoutException(
                    "Transaction Timeout Occurred: FinishDate was " +
                    nestedFinishDate);
        } else {
            return remainingSecs;
        }
    }

    /**
     * 설정 된 timeout 정보를 clear 한다. ServiceProxy timeout은 남겨 둔다.
     */
    public static void clear()
    {
        if(userTimeoutThreadLocal != null){
            for (String key : new String[] {"timeout", "finishDate", "nestedTimeout", "nestedFinishDate"}) {
                userTimeoutThreadLocal.getLData().remove(key);
            }
        }
    }

    /**
     * ServiceProxy timeout을 설정한다.
     *
     * @param timeoutNm    key값으로 사용 될 timeout명
     * @param timeout    타임아웃 시간  초 단위의 시간
     */
    public static void setServiceProxyTimeout(String timeoutNm, int timeout)
    {
        userTimeoutThreadLocal.getLData().set(timeoutNm, timeout);
    }

    /**
     * Get ServiceProxy Timeout(Second)
     *
     * @param timeoutNm    key값으로 사용 될 timeout명
     * @return timeout 초 단위의 시간
     */
    public static int getServiceProxyTimeout(String timeoutNm) throws DevonException
    {
        int serviceProxyTimeout = 0;
        if(userTimeoutThreadLocal != null){
            try{
                // A missing key yields 0. An LRuntimeException raised while reading the value is
                // rethrown as DevonException FRM_SDG_008.
                serviceProxyTimeout = userTimeoutThreadLocal.getLData().get(timeoutNm)==null?0:userTimeoutThreadLocal.getLData().getInt(timeoutNm);
            }catch(LRuntimeException e){
            	LExceptionPitcher.throwDevonException("FRM_SDG_008", LTimeoutStatus.class,
    		    	"getServiceProxyTimeout(String timeoutNm)", e);
            }
        }
        return serviceProxyTimeout;
    }

    /**
     * setServiceProxyTimeout() 의 key값으로 set된 timeout명에 해당하는 timeout 정보를 clear 한다.
     */
    public static void clearServiceProxyTimeout(String timeoutNm)
    {
        if(userTimeoutThreadLocal != null){
            // Removes only this key and leaves the transaction timeouts in place.
            userTimeoutThreadLocal.getLData().remove(timeoutNm);
        }
    }
}
