/*
 * Hands Netty loggers that write through the devon logging of LNettyLogger.
 */
package raltevan.service.socket.log;

import org.jboss.netty.logging.InternalLogger;
import org.jboss.netty.logging.InternalLoggerFactory;

/**
 * Netty에서 사용할 로거
 * 
 */
public class LNettyLoggerFactory extends InternalLoggerFactory {
    /*
     * (non-Javadoc)
     * @see
     * org.jboss.netty.logging.InternalLoggerFactory#newInstance(java.lang.String
     * )
     */
    @Override
    public InternalLogger newInstance(String sName) {
        // The requested name is ignored, so every Netty logger routes by level alone.
        return new LNettyLogger();
    }
}
