/*
 * Keeps a per-thread LRequestMonitoringData behind a global on/off switch, and offers static
 * setters that write into the current thread's record only while monitoring is enabled. setEnabled
 * creates the ThreadLocal on the first enable, getContext creates each thread's record when first
 * needed, and clear removes only the calling thread's record.
 */
package raltevan.front.channel.context;

import devon.core.util.LNullUtils;

/**
 * Http Request, JMS(Async), Reactor/Scheduler 등의 처리 로직에서의 모니터링, 진단, 추적등의 목적정보를 담는다.<br>
 */
public class LRequestMonitoringContext {

    private static volatile ThreadLocal<LRequestMonitoringData> contextThreadLocal = null;
    private static volatile boolean isEnabled = false;

    /**
     * 내부에서 사용함. 사용시 setEnabled() 여부를 체크해야 한다.
     */
    public static LRequestMonitoringData getContext() {
        // Returns null while disabled, so direct callers must check; the static setters below test
        // isEnabled themselves before calling this.
        if (!isEnabled) return null;

        LRequestMonitoringData data = contextThreadLocal.get();

        if (data == null) {
            data = new LRequestMonitoringData();
            contextThreadLocal.set( data );
        }

        return data;
    }

    public static void setEnabled( boolean enabled ) {
        // Every call except the first enable, including enabling again, takes the else branch and
        // drops the calling thread's record before the flag is updated.
        if (enabled && contextThreadLocal == null) {
            contextThreadLocal = new ThreadLocal<LRequestMonitoringData>();
        } else {
            clear();
        }

        isEnabled = enabled;
    }

    public static boolean isEnabled() {
        return isEnabled;
    }

    public static void clear() {
        if (contextThreadLocal != null) {
            contextThreadLocal.remove();
        }
    }

    public static void addExceptionTrace( Throwable e ) {

        if (isEnabled) {
            getContext().addExceptionTrace( e );
        }
    }

    public static void addQueryStatementId( String queryStatementId ) {

        if (isEnabled) {
            getContext().addQueryStatementId( queryStatementId );
        }
    }

    public static void setAction( String action ) {

        if (isEnabled) {
            getContext().setAction( action );
        }
    }

    public static void setDatetime( String datetime ) {

        if (isEnabled) {
            getContext().setDatetime( datetime );
        }
    }

    public static void setLapTime( double lapTime ) {

        if (isEnabled) {
            getContext().setLapTime( lapTime );
        }
    }

    public static void setAddress( String address ) {

        if (isEnabled) {
            getContext().setAddress( address );
        }
    }

    public static void setErrorFlag( boolean isError ) {

        if (isEnabled) {
            // Booleans are stored as "Y" or "N", the same "Y" that
            // LRequestMonitoringData.addExceptionTrace writes.
            getContext().setErrorFlag( isError ? "Y" : "N" );
        }
    }

    public static void setErrorFlagIfNotSet( boolean isError ) {

        // Writes only while LNullUtils.isNone reports the flag as absent. For example, after
        // addExceptionTrace has set "Y", a later setErrorFlagIfNotSet(false) leaves it at "Y".
        if (isEnabled && LNullUtils.isNone( getContext().getErrorFlag() )) {
            getContext().setErrorFlag( isError ? "Y" : "N" );
        }
    }

    public static void setXsyncData( String xsyncData ) {

        if (isEnabled) {
            getContext().setXsyncData( xsyncData );
        }
    }

}
