/*
 * Static helpers that write one log entry for a message id and then throw the matching exception,
 * so callers raise tag and token errors with a single call. The message is the bundle text for the
 * id, or LLogUtils.toString output when arguments are given, and the cause's text is appended
 * after " : " when there is one.
 */
package raltevan.front.taglib;

import devon.core.log.LLog;
import devon.core.log.LLogUtils;

import raltevan.front.taglib.savedtoken.exception.LSavedTokenException;

import java.util.ResourceBundle;

public class LExceptionPitcher {

    /**
     * Every overload is declared void yet ends in a throw, so the compiler still treats code after
     * a call as reachable. With a cause, getInstance tries to attach it to the thrown
     * LTagException.
     */
    public static void throwTagException(String messageId, Class callerClass, String makerMethodInfo, Throwable thr)
            throws LTagException {
        LLog.devon.write(LLogUtils.toDefaultLogForm(callerClass
                .getName(), makerMethodInfo, messageId, LLogUtils
                .getBundleMessage(messageId) + " : " + thr));

        throw LTagException.getInstance(messageId, LLogUtils
                .getBundleMessage(messageId)
                + " : " + thr, thr);
    }

    public static void throwTagException(String messageId, String[] messageArg,
        Class callerClass, String makerMethodInfo, Throwable thr)
        throws LTagException {
        LLog.devon.write(LLogUtils.toDefaultLogForm(callerClass
                .getName(), makerMethodInfo, messageId, LLogUtils
                .toString(messageId, messageArg)
                + " : " + thr));

        throw LTagException.getInstance(messageId, LLogUtils
                .toString(messageId, messageArg)
                + " : " + thr, thr);
    }

    /**
     * Without a cause the public two-argument constructor is used, giving a message like
     * "[FRM_TLD_002] text".
     */
    public static void throwTagException(String messageId, Class callerClass,
            String makerMethodInfo) throws LTagException {
        LLog.devon.write(LLogUtils.toDefaultLogForm(callerClass
                .getName(), makerMethodInfo, messageId, LLogUtils
                .getBundleMessage(messageId)));

        throw new LTagException(messageId, LLogUtils
                .getBundleMessage(messageId));
    }

    public static void throwTagException(String messageId, String[] messageArg,
        Class callerClass, String makerMethodInfo) throws LTagException {
        LLog.devon.write(LLogUtils.toDefaultLogForm(callerClass
                .getName(), makerMethodInfo, messageId, LLogUtils
                .toString(messageId, messageArg)));

        throw new LTagException(messageId, LLogUtils.toString(messageId,
                messageArg));
    }

    /**
     * Throws LSavedTokenException instead of LTagException, with the bundle text for the id as its
     * message.
     */
    public static void throwTokenException(String messageId, Class callerClass,
            String makerMethodInfo) throws LSavedTokenException {
        LLog.devon.write(LLogUtils.toDefaultLogForm(callerClass
                .getName(), messageId, LLogUtils
                .getBundleMessage(messageId)));

        throw new LSavedTokenException(messageId, LLogUtils
                .getBundleMessage(messageId));
    }

    static void doNotTryThisAtHome() {
        ResourceBundle
                .getBundle(devon.core.exception.LExceptionPitcher.class.getName());
    }
}
