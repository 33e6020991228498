package raltevan.front.channel.handler;

import devon.core.exception.DevonException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * <ul>
 * <li>업무병: raltevan.front.channel.handler</li>
 * <li>설  명: 아무런 일도 하지 않는 Handler</li>
 * </ul>
 */
public class LNullHandler implements LReturnUrlHandlerIF {

    private static final long serialVersionUID = 7622563896476265552L;

    /**
     * Leaves the response untouched, so whatever the action already wrote stands as the answer.
     */
    @Override
    public void doNavigation(HttpServletRequest request, HttpServletResponse response, String target)
            throws DevonException {
    }

}
