/*
 * Turns an incoming HTTP or socket action path into navigation details and stores them in
 * LActionContext under the raltevan.LActionContext keys. The HTTP path runs getAction,
 * getNavigationSpec, getNavigationType, getContentNegotiation, getActionName and getMapName in
 * turn, with the spec and type steering the later steps. Default-type specs name the action after
 * its file name, while REST specs match the path against the spec's URI templates and also yield
 * path parameters. Socket actions use a fixed default-type derivation, and getActionInfo returns
 * the details in a map instead of storing them.
 */
package raltevan.front.channel;

import devon.core.collection.LMultiData;
import devon.core.config.LConfiguration;
import devon.core.exception.DevonException;
import devon.core.exception.LExceptionPitcher;
import devon.core.util.LNullUtils;
import devon.core.util.file.LFileUtil;

import raltevan.front.channel.context.LActionContext;
import raltevan.front.channel.model.LUriTemplateMap;
import raltevan.front.util.LRestUtility;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * HTTP/소켓 요청의 네비게이션 정보를 LActionContext 에 설정하는 공통 클래스
 */
public class LNavigationInfo {

    /** 요청 URI 로부터 HTTP 네비게이션 정보를 설정한다 */
    public static void setHttpNavigationInfo(HttpServletRequest req) throws DevonException {
        String action = getAction(req);
        LActionContext.set("raltevan.LActionContext.Action", action);

        String navigationSpec = getNavigationSpec(action); // spec명
        LActionContext.set("raltevan.LActionContext.NavigationSpec", navigationSpec);

        String navigationType = getNavigationType(navigationSpec); // type명(default or rest)
        LActionContext.set("raltevan.LActionContext.NavigationType", navigationType);

        boolean contentNegotiation = getContentNegotiation(navigationSpec);
        LActionContext.set("raltevan.LActionContext.ContentNegotiation", contentNegotiation);

        // REST matching needs the full request URI and context path. The default branch only uses
        // the action.
        Map<String, Object> result = getActionName(action, navigationSpec, req.getRequestURI(), req.getContextPath(),
                req.getMethod(), navigationType);
        String actionName = (String) result.get("actionName");
        LActionContext.set("raltevan.LActionContext.RestActionName", actionName);

        // Path parameters are stored only for REST specs. Default specs leave any earlier
        // PathParameter value in place.
        if(LNavigationConstants.REST_TYPE.equals(navigationType)) {
            LMultiData pathParam = (LMultiData) result.get("pathParam");
            LActionContext.set("raltevan.LActionContext.PathParameter", pathParam);
        }

        // An empty spec stops processing with FRM_NAV_008. The context values set above remain
        // set.
        if(LNullUtils.isNone(navigationSpec)) {
            LExceptionPitcher.throwDevonException( "FRM_NAV_008", new String[] {action}, LNavigationMapper.class, "getActionSpec(String action)" ) ;
        }

        String mapName = getMapName(navigationSpec, action, navigationType);
        LActionContext.set("raltevan.LActionContext.MapName", mapName);
        
        LActionContext.set("raltevan.LActionContext.Protocol", LNavigationConstants.HTTP);
    }

    /** 요청 URI 대신 주어진 action 으로 HTTP 네비게이션 정보를 설정한다 */
    public static void setHttpNavigationInfo(String action, HttpServletRequest req) throws DevonException {
        // Treats the given action as the request path. It is used as the URI with an empty context
        // path, so REST matching runs on the action itself.
        LActionContext.set("raltevan.LActionContext.Action", action);

        String navigationSpec = getNavigationSpec(action); // spec명
        LActionContext.set("raltevan.LActionContext.NavigationSpec", navigationSpec);

        String navigationType = getNavigationType(navigationSpec); // type명(default or rest)
        LActionContext.set("raltevan.LActionContext.NavigationType", navigationType);

        boolean contentNegotiation = getContentNegotiation(navigationSpec);
        LActionContext.set("raltevan.LActionContext.ContentNegotiation", contentNegotiation);

        Map<String, Object> result = getActionName(action, navigationSpec, action, "", req.getMethod(), navigationType);
        String actionName = (String) result.get("actionName");
        LActionContext.set("raltevan.LActionContext.RestActionName", actionName);

        if(LNavigationConstants.REST_TYPE.equals(navigationType)) {
            LMultiData pathParam = (LMultiData) result.get("pathParam");
            LActionContext.set("raltevan.LActionContext.PathParameter", pathParam);
        }

        if(LNullUtils.isNone(navigationSpec)) {
            LExceptionPitcher.throwDevonException( "FRM_NAV_008", new String[] {action}, LNavigationMapper.class, "getActionSpec(String action)" ) ;
        }

        String mapName = getMapName(navigationSpec, action, navigationType);
        LActionContext.set("raltevan.LActionContext.MapName", mapName);
        
        LActionContext.set("raltevan.LActionContext.Protocol", LNavigationConstants.HTTP);
    }

    /**
     * Default types join the spec with the action's directory, trimmed by LFileUtil. REST types
     * use the spec alone, matching the one-map-per-REST-spec layout the annotation parser builds.
     * getNavigationType only yields these two types, so the empty result is not reached through
     * it.
     */
    protected static String getMapName(String navigationSpec, String action, String navigationType) {
        String mapName = "";
        if(LNavigationConstants.DEFAULT_TYPE.equals(navigationType)) {
            mapName = new StringBuilder(String.valueOf(navigationSpec)).append(LFileUtil.getRemoveLeadingSeperator(LFileUtil.getFilePathChop(action))).toString();
        } else if(LNavigationConstants.REST_TYPE.equals(navigationType)) {
            mapName = navigationSpec; 
        }
        return mapName;
    }

    /**
     * The context path is cut off and matrix parameters are removed. A single-segment path gets
     * the /navigation prefix, e.g. context "/app" and "/app/list.do" give "/navigation/list.do",
     * while "/app/user/list.do" gives "/user/list.do".
     */
    protected static String getAction(HttpServletRequest req) {

        String action = req.getRequestURI().substring(req.getContextPath().length()) ;

        action = LRestUtility.removeMatrixParam(action);

        if(action.lastIndexOf("/") == 0) {
            action = new StringBuilder("/navigation").append(action).toString() ;
        }

        return action;
    }

    /**
     * The returned map always holds actionName and pathParam. pathParam is an empty LMultiData
     * unless the REST branch replaces it.
     */
    protected static Map<String, Object> getActionName(String action, String navigationSpec, String uri, String contextPath, String method, String navigationType) throws DevonException {
        String actionName = "";
        LMultiData pathParam = new LMultiData();
        if(LNavigationConstants.DEFAULT_TYPE.equals(navigationType)) {
            actionName = LFileUtil.getWithoutExtension(LFileUtil.getFileNameChop(action));
        } else if(LNavigationConstants.REST_TYPE.equals(navigationType)) {
            LUriTemplateMap uriTemplateMap = LNavigation.getInstance().getUriTemplateMap(navigationSpec);
            String requestPath = LRestUtility.getRealRequestPath(contextPath, uri);
            
            // findUriTemplate returns the matched template first and the extracted path parameters
            // second.
            Object[] result = uriTemplateMap.findUriTemplate(requestPath, method);
            String uriTemplate = (String) result[0];
            pathParam = (LMultiData) result[1];
            // Built with the same getUriWithMethod call the annotation parser used to name REST
            // models, so the name can be looked up in the spec's map.
            actionName = LRestUtility.getUriWithMethod(uriTemplate, method);
        }
        Map<String, Object> result = new HashMap<String, Object>();
        result.put("actionName", actionName);
        result.put("pathParam", pathParam);
        return result;
    }

    protected static String getNavigationSpec(String action) {
        String navigationSpec = "";
        // The spec is first taken from the extension of the action after matrix parameters are
        // removed. If there is none, LRestUtility derives it from the path.
        navigationSpec = LFileUtil.getExtension(LRestUtility.removeMatrixParam(action));
        if(LNullUtils.isNone(navigationSpec)) {
            navigationSpec = LRestUtility.getNavigationSpec(action);
        }
        return navigationSpec;
    }

    protected static String getNavigationType(String navigationSpec) throws DevonException {
        String navigationType = LConfiguration.getInstance().get("/devon/framework/front/navigation<" + navigationSpec + ">/type");
        // Compared uppercased, so any casing of "rest" selects the REST type. Every other value
        // falls back to the default type.
        if("REST".equals(navigationType.toUpperCase())) {
            navigationType = LNavigationConstants.REST_TYPE;
        } else {
            navigationType = LNavigationConstants.DEFAULT_TYPE;
        }
        return navigationType;
    }
    
    protected static boolean getContentNegotiation(String navigationSpec) throws DevonException {
        // Content negotiation is on unless the spec's configuration sets it otherwise.
        boolean contentNegotiation = LConfiguration.getInstance().getBoolean("/devon/framework/front/navigation<" + navigationSpec + ">/content-negotiation", true);
        return contentNegotiation;
    }

    /** 소켓 요청의 네비게이션 정보를 설정한다 */
    public static void setSocketNavigationInfo(String action) throws DevonException {
        // Socket actions skip matrix parameters and REST matching. Their type is always default
        // and content negotiation is always off. A single-segment action takes the /navigation
        // prefix as in getAction.
        action = action.lastIndexOf("/") == 0 ? new StringBuilder("/navigation").append(action).toString() : action ;
        String actionName = LFileUtil.getWithoutExtension( LFileUtil.getFileNameChop( action ) ) ;
        String navigationSpec = LFileUtil.getExtension( action ) ;
        // Spec and map name come straight from the action's extension and directory, with no REST
        // lookup.
        String mapName = new StringBuilder(String.valueOf( navigationSpec )).append(LFileUtil.getRemoveLeadingSeperator(LFileUtil.getFilePathChop(action))).toString() ;

        LActionContext.set( "raltevan.LActionContext.NavigationType", LNavigationConstants.DEFAULT_TYPE ) ;
        LActionContext.set( "raltevan.LActionContext.Action", action ) ;
        LActionContext.set( "raltevan.LActionContext.RestActionName", actionName ) ;
        LActionContext.set( "raltevan.LActionContext.NavigationSpec", navigationSpec ) ;
        LActionContext.set( "raltevan.LActionContext.ContentNegotiation", false);
        LActionContext.set( "raltevan.LActionContext.MapName", mapName ) ;
        
        // Marks the request as socket-borne, unlike the HTTP setters.
        LActionContext.set( "raltevan.LActionContext.Protocol", LNavigationConstants.SOCKET ) ;
    }

    /** 요청에 대한 액션정보(actionName, pathParam, navigationSpec, mapName)를 반환한다. */
    public static Map<String, Object> getActionInfo(HttpServletRequest req) throws DevonException {
        // Only the navigation type is written to LActionContext. The action doubles as the URI
        // with an empty context path, as in the action-based HTTP setter.
        String action = getAction(req);
        String navigationSpec = getNavigationSpec(action); // spec명
        String navigationType = getNavigationType(navigationSpec); // type명(default or rest)
        LActionContext.set("raltevan.LActionContext.NavigationType", navigationType);

        Map<String, Object> map = getActionName(action, navigationSpec, action, "", req.getMethod(), navigationType);
        String mapName = getMapName(navigationSpec, action, navigationType);
        map.put("navigationSpec", navigationSpec);
        // The result carries actionName, pathParam, navigationSpec and mapName.
        map.put("mapName", mapName);

        return map;
    }
}
