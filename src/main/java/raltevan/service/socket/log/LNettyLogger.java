package raltevan.service.socket.log;

import devon.core.config.LConfiguration;
import devon.core.exception.DevonException;
import devon.core.log.LLog;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.jboss.netty.logging.AbstractInternalLogger;

/**
 * Netty에서 사용할 로거 설정
 *
 */
public class LNettyLogger extends AbstractInternalLogger {
    /**
     * The level name is appended to this path to find the devon logger name, e.g.
     * "/devon/framework/socket/log/debug".
     */
    private static final String BASE_URL = "/devon/framework/socket/log/";

    private static final String DEBUG = "debug";

    /**
     * The error level is looked up as "err", not "error", in both the path and the fallback name.
     */
    private static final String ERROR = "err";

    private static final String INFO = "info";

    private static final String WARN = "warn";

    /**
     * 로거의 이름을 설정한다
     *
     * @param sLevel 로거의 레벨
     * @return 로거의 이름
     * @throws DevonException devon 예외
     */
    private static final String getLoggerName(String sLevel) throws DevonException {
        // If no name is configured under the path, the level string itself becomes the logger
        // name.
        return LConfiguration.getInstance().getString(new StringBuilder(BASE_URL).append(sLevel).toString(), sLevel);
    }

    /**
     * devon 로그에 기록한다
     *
     * @param sLevel 로거의 레벨
     * @param sMessage 로그 메시지
     */
    private void log(String sLevel, String sMessage) {
        // A failed logger lookup sends the message to stderr with the lookup's trace, so the
        // message is not lost.
        try {
            LLog.getLogger(getLoggerName(sLevel)).write(sMessage);
        } catch (DevonException e) {
            System.err.println(sMessage);
            e.printStackTrace();
        }
    }

    /**
     * devon 로그에 기록한다
     *
     * @param sLevel 로거의 레벨
     * @param sMessage 로그 메시지
     * @param cause 예외
     */
    private void log(String sLevel, String sMessage, Throwable cause) {
        try {
            // A null cause logs the message alone, the same as the two-argument form.
            if (cause != null) {
                // String.valueOf turns a null message into "null"; the trace follows after ": ".
                sMessage = new StringBuilder(String.valueOf(sMessage)).append(": ").append(getStackTrace(cause)).toString();
            }

            LLog.getLogger(getLoggerName(sLevel)).write(sMessage);
        } catch (DevonException e) {
            System.err.println(sMessage);
            e.printStackTrace();
        }
    }

    /*
     * (non-Javadoc)
     * @see org.jboss.netty.logging.AbstractInternalLogger#debug(java.lang.String)
     */
    public void debug(String msg) {
        log(DEBUG, msg);
    }

    /*
     * (non-Javadoc)
     * @see org.jboss.netty.logging.AbstractInternalLogger#debug(java.lang.String, java.lang.Throwable)
     */
    public void debug(String msg, Throwable cause) {
        log(DEBUG, msg, cause);
    }

    /*
     * (non-Javadoc)
     * @see org.jboss.netty.logging.AbstractInternalLogger#error(java.lang.String)
     */
    public void error(String msg) {
        log(ERROR, msg);
    }

    /*
     * (non-Javadoc)
     * @see org.jboss.netty.logging.AbstractInternalLogger#error(java.lang.String, java.lang.Throwable)
     */
    public void error(String msg, Throwable cause) {
        log(ERROR, msg, cause);
    }

    /*
     * (non-Javadoc)
     * @see org.jboss.netty.logging.AbstractInternalLogger#info(java.lang.String)
     */
    public void info(String msg) {
        log(INFO, msg);
    }

    /*
     * (non-Javadoc)
     * @see org.jboss.netty.logging.AbstractInternalLogger#info(java.lang.String, java.lang.Throwable)
     */
    public void info(String msg, Throwable cause) {
        log(INFO, msg, cause);
    }

    /*
     * (non-Javadoc)
     * @see org.jboss.netty.logging.AbstractInternalLogger#warn(java.lang.String)
     */
    public void warn(String msg) {
        log(WARN, msg);
    }

    /*
     * (non-Javadoc)
     * @see org.jboss.netty.logging.AbstractInternalLogger#warn(java.lang.String, java.lang.Throwable)
     */
    public void warn(String msg, Throwable cause) {
        log(WARN, msg, cause);
    }

    /**
     * 로깅 여부를 설정한다
     *
     * @param sLevel 로거 레벨
     * @return 로깅될 경우: true / 로깅되지 않을 경우: false
     */
    private boolean isEnabled(String sLevel) {
        boolean bIsEnabled = false;

        // A failed lookup reports the level as disabled rather than throwing to Netty.
        try {
            bIsEnabled = LLog.getLogger(getLoggerName(sLevel)).isEnabled();
        } catch (DevonException e) {
            e.printStackTrace();
        }

        return bIsEnabled;
    }

    /*
     * (non-Javadoc)
     * @see org.jboss.netty.logging.AbstractInternalLogger#isDebugEnabled()
     */
    public boolean isDebugEnabled() {
        return isEnabled(DEBUG);
    }

    /*
     * (non-Javadoc)
     * @see org.jboss.netty.logging.AbstractInternalLogger#isInfoEnabled()
     */
    public boolean isInfoEnabled() {
        return isEnabled(INFO);
    }

    /*
     * (non-Javadoc)
     * @see org.jboss.netty.logging.AbstractInternalLogger#isWarnEnabled()
     */
    public boolean isWarnEnabled() {
        return isEnabled(WARN);
    }

    /*
     * (non-Javadoc)
     * @see org.jboss.netty.logging.AbstractInternalLogger#isErrorEnabled()
     */
    public boolean isErrorEnabled() {
        return isEnabled(ERROR);
    }

    /**
     * java 예외의 스택 트레이스
     *
     * @param thr java 예외
     * @return 예외 메시지의 스택 트레이스
     */
    private String getStackTrace(Throwable thr) {
        StringWriter strWriter = new StringWriter();
        // Flushed before toString so the whole trace is in the buffer.
        PrintWriter prtWriter = new PrintWriter(strWriter, true);
        thr.printStackTrace(prtWriter);
        prtWriter.flush();
        strWriter.flush();

        return strWriter.toString();
    }
}
