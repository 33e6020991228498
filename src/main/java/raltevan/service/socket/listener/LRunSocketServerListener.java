/*
 * Binds the socket servers named in the comma-separated "devon.socket.server" context init
 * parameter when the web application starts, and closes the same names when it stops. The servers
 * field links the two callbacks, so contextDestroyed relies on contextInitialized having filled it
 * first. Each name goes to the LSocketServerManager singleton in list order. A DevonException from
 * any bind or close is logged and ends that loop, so names later in the list are skipped.
 */
package raltevan.service.socket.listener;

import devon.core.exception.DevonException;
import devon.core.log.LLogUtils;

import raltevan.front.channel.listener.LAbstractServletContextListener;
import raltevan.service.socket.LSocketServerManager;

import javax.servlet.ServletContextEvent;

public class LRunSocketServerListener extends LAbstractServletContextListener {
    /**
     * 바인딩할 서버의 목록
     */
    private String[] servers = null;

    /*
     * (non-Javadoc)
     * @see
     * javax.servlet.ServletContextListener#contextDestroyed(javax.servlet.
     * ServletContextEvent)
     */
    @Override
    public void contextDestroyed(ServletContextEvent sce) {
        log(sce, LLogUtils.getBundleMessage("FRM_NTW_025"));

        try {
            for (int i = 0; i < servers.length; i++) {
                LSocketServerManager.getInstance().closeServer(servers[i]);
            }
        } catch (DevonException e) {
            log(sce, LLogUtils.toString("FRM_NTW_023"), e);
        }

        log(sce, LLogUtils.getBundleMessage("FRM_NTW_026"));
    }

    /*
     * (non-Javadoc)
     * @see
     * javax.servlet.ServletContextListener#contextInitialized(javax.servlet
     * .ServletContextEvent)
     */
    @Override
    public void contextInitialized(ServletContextEvent sce) {
        log(sce, LLogUtils.getBundleMessage("FRM_NTW_021"));

        servers = getServerList(sce);

        try {
            for (int i = 0; i < servers.length; i++) {
                LSocketServerManager.getInstance().bindServer(servers[i]);
            }
        } catch (DevonException e) {
            log(sce, LLogUtils.toString("FRM_NTW_024"), e);
        }

        log(sce, LLogUtils.getBundleMessage("FRM_NTW_022"));
    }

    /**
     * 서버의 목록을 읽는다.
     * 
     * @param sce
     * @return
     */
    private String[] getServerList(ServletContextEvent sce) {
        String sServerRef = getContextInitParameter(sce, "devon.socket.server");

        // Assigns the field directly as well as returning it; for example, "a, b" splits to ["a",
        // " b"] and the trim loop turns it into ["a", "b"].
        servers = sServerRef.split(",");

        for (int i = 0; i < servers.length; i++) {
            servers[i] = servers[i].trim();
        }
        return servers;
    }
}
