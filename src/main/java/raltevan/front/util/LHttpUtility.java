/*
 * Checks the HTTP method of a request against an expected one. The overloads without a request
 * take it from the action context. One check looks up the expected method configured for the
 * current navigation action; the other receives that method directly.
 */
package raltevan.front.util;

import devon.core.exception.DevonException;
import devon.core.exception.LExceptionPitcher;
import devon.core.util.LNullUtils;

import raltevan.front.channel.LNavigationMapper;
import raltevan.front.channel.context.LActionContext;

import javax.servlet.http.HttpServletRequest;

public class LHttpUtility {
    public static String getRequestMethod(){
        String method = "";
        HttpServletRequest req = LActionContext.getHttpServletRequest();
        method = getRequestMethod(req);
        return method;
    }
    
    public static String getRequestMethod(HttpServletRequest req){
        String method = req.getMethod();
        
        return method;
    }
    
    public static void validateRequestMethod() throws DevonException{
        HttpServletRequest req = LActionContext.getHttpServletRequest();
        validateRequestMethod(req);
    }
    
    public static void validateRequestMethod(HttpServletRequest req) throws DevonException{
        String action = LNavigationMapper.getAction();
        String method = LNavigationMapper.getMethod(action);
    
        // An empty configured method accepts any request method; otherwise the comparison ignores
        // case, so get matches GET.
        if(LNullUtils.notNone(method)){
            // A mismatch raises FRM_NAV_043 with the action and the expected method, whereas the
            // two-argument form raises FRM_NAV_042 with only the method.
            if(!LHttpUtility.getRequestMethod(req).equalsIgnoreCase(method)){
                LExceptionPitcher.throwDevonException("FRM_NAV_043", new String[]{action, method}, LHttpUtility.class, "validateRequestMethod()");
            }
        }
    }
    
    public static void validateRequestMethod(HttpServletRequest req, String method) throws DevonException{
        if(LNullUtils.notNone(method)){
            if(!LHttpUtility.getRequestMethod(req).equalsIgnoreCase(method)){
                LExceptionPitcher.throwDevonException("FRM_NAV_042", new String[]{method}, LHttpUtility.class, "validateRequestMethod()");
            }
        }
    }
}
