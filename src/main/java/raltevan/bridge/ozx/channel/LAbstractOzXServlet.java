/*
 * Base servlet whose process runs the interceptor chain registered for the current action.
 * processError logs the message, request URI, remote user when present, and remote host and
 * address, then passes the exception to the subclass through processOzXError. An exception thrown
 * inside that try block, including one from processOzXError, is only logged and not rethrown.
 */
package raltevan.bridge.ozx.channel;

import devon.core.log.LLog;

import raltevan.front.channel.LAbstractServlet;
import raltevan.front.channel.LNavigationAlter;
import raltevan.front.channel.LNavigationMapper;
import raltevan.front.channel.context.LActionContext;
import raltevan.front.channel.interceptor.LInterceptorChain;

import javax.servlet.http.HttpServletRequest;

/**
 * JSP/Servlet으로는 최상위(base)에 있는 Servlet으로 에러발생시 공통부분처리를 한다.
 */
public abstract class LAbstractOzXServlet extends LAbstractServlet{

    /**
     * 에러 발생시 요청 정보와 exception을 로그에 남기고, exception을 processOzXError에 넘겨 처리한다.
     */
    protected void processError(String customMsg, Exception exc) {
        // The request is read outside the try, so a failure here is not caught by the handler
        // below.
        HttpServletRequest req = LActionContext.getHttpServletRequest();

        try {
            StringBuffer buf = new StringBuffer();

            buf.append("JSP/Servlet Error (Catched by LAbstractOzXChannelServlet) :[");
            buf.append(customMsg);
            buf.append("] Request URI: ").append(req.getRequestURI());

            String user = req.getRemoteUser();

            // getRemoteUser returns null for an unauthenticated request, so the user part is left
            // out.
            if (user != null) {
                buf.append(", User: ").append(user);
            }

            buf.append(", User Location: ")
               .append(req.getRemoteHost()).append("(").append(req.getRemoteAddr())
               .append(")");

            LLog.devon.write(buf.toString());
            exc.printStackTrace(LLog.devon);

            // Ozx 에러 메세지를 뿌려준다.
            processOzXError(exc);
        } catch (Exception ex) {
            ex.printStackTrace(LLog.devon);
        }
    }

    /**
     * 에러 발생시의 메세지를 처리한다.
     * @param exc
     */
    protected abstract void processOzXError(Exception exc);

    @Override
    protected void process() throws Exception {
        // The action is resolved once and used both to reset the navigation-alter state and to
        // look up the interceptors.
        String action = LNavigationMapper.getAction();

        LNavigationAlter.setAction(action);
        LNavigationAlter.clear();

        // The chain is built from the interceptors and their parameters registered for this action
        // and runs only on doIntercept.
        LInterceptorChain chain = new LInterceptorChain(action,
                LNavigationMapper.getInterceptors(action),
                LNavigationMapper.getInterceptorsParams(action));

        chain.doIntercept();
    }
}
