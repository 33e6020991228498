/*
 * Finds classes carrying the Action annotation under the given class-path URLs and registers each
 * as an action model in navigation maps. parse drives the flow: for each class it derives a URI
 * and a spec (getUri, getSpec), builds the model (makeActionModel), then files it into the
 * LActionMap named by getMapName, creating maps on demand. REST specs also get an entry in the
 * spec's URI template map, and the model name gains the HTTP method. Results land in the maps
 * handed to the constructor, and the shorter constructors hand over the live LNavigation maps.
 */
package raltevan.front.channel;

import devon.core.config.LConfiguration;
import devon.core.exception.DevonException;
import devon.core.exception.LExceptionPitcher;
import devon.core.log.LLog;
import devon.core.util.LClassUtils;
import devon.core.util.LNullUtils;

import raltevan.front.annotation.Action;
import raltevan.front.channel.model.LActionMap;
import raltevan.front.channel.model.LActionModel;
import raltevan.front.channel.model.LUriTemplateMap;
import raltevan.front.util.LAnnotationUtil;
import raltevan.front.util.LRestUtility;

import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 에노테이션으로 등록된 컴맨드 클래스를 검색해서 네비게이션 정보를 관리해주는 클래스
 *
 */
public class LNavigationAnnotationParser {
    /**
     * Map name to action map: the very object the constructor received, filled in place by parse,
     * so callers see additions without any copy step.
     */
    private Map<String, LActionMap> tmpNavigation;

    /**
     * Spec to URI template map, likewise filled in place, and only for specs that LNavigation
     * reports as REST.
     */
    private Map<String, LUriTemplateMap> tmpUriTemplate;

    /**
     * Starts true and only controls whether parse writes the class-to-URI listing to the devon
     * log.
     */
    private boolean logEnabled;

    /** The classes path LEZListener scanned at start; null while annotations are off. */
    private static URL[] startUrls;


    /**
     * Writes straight into the live navigation and URI template maps held by LNavigation.
     */
    public LNavigationAnnotationParser() {
        this(LNavigation.getInstance().getNavigation());
    }

    /**
     * Pairs the given navigation map with the live URI template map.
     */
    public LNavigationAnnotationParser(Map navigationMap) {
        this(navigationMap, LNavigation.getInstance().getUriTemplate());
    }

    public LNavigationAnnotationParser(Map navigationMap, Map uriTemplate) {
        logEnabled = true;
        this.tmpNavigation = navigationMap;
        this.tmpUriTemplate = uriTemplate;
    }

    /**
     * Classes are handled in the scan set's iteration order. A null scan result registers and logs
     * nothing.
     */
    public void parse(URL... urls) throws DevonException {
        String commandClass;
        Set<String> resources = LAnnotationUtil.scan(Action.class, urls);
        if(resources != null) {
            if(logEnabled)
                LLog.devon.write("\n### Action annotation java source list ###");

            for(Iterator<String> iter = resources.iterator(); iter.hasNext(); ) {
                commandClass = iter.next();
                Class<?> sourceClass = LClassUtils.getClass(commandClass);
                Action action = (Action)sourceClass.getAnnotation(Action.class);
                
                String uri = getUri(action, commandClass); // url명
                String spec = getSpec(action, commandClass); //spec명
                //LActionModel 생성
                LActionModel actionModel = makeActionModel(action, commandClass, uri, spec);
                //LActionMap 생성 또는 기존 LActionMap 불러오기
                LActionMap actionMap = getActionMap(getMapName(spec, uri));
    
                // For REST specs the model name changes from the last URI segment to the URI
                // joined with its method by LRestUtility.getUriWithMethod, the same call
                // LNavigationInfo.getActionName uses at request time, so stored and requested
                // names are built alike. The duplicate check below then runs on that joined name.
                if(LNavigation.getInstance().isRestType(spec)) {
                    actionModel.setName(LRestUtility.getUriWithMethod(uri, actionModel.getMethod()));
                    LUriTemplateMap uriTemplateMap = getUriTemplateMap(spec);
                    uriTemplateMap.add(uri, actionModel.getMethod(), commandClass);
                }
                
                // A repeated name aborts the whole parse with FRM_NAV_001 (name, spec, class).
                // Models put earlier in this call stay in their maps.
                if(actionMap.get(actionModel.getName()) != null) {
                	LExceptionPitcher.throwDevonException("FRM_NAV_001", new String[] {actionModel.getName(), spec, commandClass, ""}, this.getClass(), "parse(URL... urls)");
                }
                else {
                    actionMap.put(actionModel.getName(), actionModel);
                }
                
                if(logEnabled)
                    LLog.devon.write(new StringBuilder(String.valueOf(commandClass)).append(" - ").append(uri).toString());
            }
            if(logEnabled)
                LLog.devon.write("\n");
        }
    }

    /** LEZListener records the classes path it scanned, so a navigation reload scans it again. */
    public static void setStartUrls(URL... urls) {
        startUrls = urls;
    }

    /**
     * Adds the @Action actions to a reloaded navigation, as at start, when annotations are on.
     */
    static void parseStartUrls(Map navigationMap, Map uriTemplate) throws DevonException {
        if(startUrls != null)
            new LNavigationAnnotationParser(navigationMap, uriTemplate).parse(startUrls);
    }

    /**
     * Get-or-create: a new map is stored at once, so later classes with the same map name share
     * it.
     */
    private LActionMap getActionMap(String mapName) {
        LActionMap actionMap = tmpNavigation.get(mapName);
        if(actionMap == null) {
            actionMap = new LActionMap();
            tmpNavigation.put(mapName, actionMap);
        }
        
        return actionMap;
    }

    /**
     * Get-or-create per spec. The new LUriTemplateMap is built with the spec and stored
     * immediately, so every REST action of one spec goes into one template map.
     */
    private LUriTemplateMap getUriTemplateMap(String spec) {
        LUriTemplateMap uriTemplateMap = tmpUriTemplate.get(spec);
        if(uriTemplateMap == null) {
            uriTemplateMap = new LUriTemplateMap(spec);
            tmpUriTemplate.put(spec, uriTemplateMap);
        }
        
        return uriTemplateMap;
    }

    /**
     * An explicit name only gains a leading slash, e.g. "user/list" becomes "/user/list". An empty
     * name falls back to deriving it from the class name.
     */
    private String getUri(Action action, String commandClass) throws DevonException {
        String uri = action.name();
        if(LNullUtils.isNone(uri))
            uri = extractActionNameFromCommandName(commandClass);
        else
        if(!uri.startsWith("/"))
            uri = new StringBuilder("/").append(uri).toString();
        
        return uri;
    }

    /**
     * With the default pattern, "com.app.user.cmd.ListCmd" gives group 1 "com.app.user." and group
     * 2 "List". Each non-empty group has its first letter lowercased, giving "com.app.user.list".
     * With ignoreStartWith "com.app" this becomes "user.list" and finally "/user/list". A class
     * name the pattern does not match is used whole.
     */
    private String extractActionNameFromCommandName(String commandClass) throws DevonException {
        String ignoreStartWith = LConfiguration.getInstance().get("/devon/framework/annotation/action/ignoreStartWith");
        String regExp = LConfiguration.getInstance().getString("/devon/framework/annotation/action/regExp", "^([.\\w]+)cmd.(\\w+)Cmd$");
        Pattern pattern = Pattern.compile(regExp);
        StringBuffer result = new StringBuffer();
        Matcher matcher = pattern.matcher(commandClass);
        if(matcher.matches()) {
            int length = matcher.groupCount();
            for(int inx = 1; inx <= length; inx++) {
                String matchString = matcher.group(inx);
                if(LNullUtils.notNone(matchString)) {
                    result.append(matchString.substring(0, 1).toLowerCase());
                    if(matchString.length() > 1)
                        result.append(matchString.substring(1));
                }
            }
        } else {
            result.append(commandClass);
        }
        String resultString = result.toString();
        // The prefix test and the cut both use the value with a trailing dot.
        // "com.app" removes 8 characters.
        if(LNullUtils.notNone(ignoreStartWith) && !ignoreStartWith.endsWith("."))
            ignoreStartWith = new StringBuilder(String.valueOf(ignoreStartWith)).append(".").toString();
        if(LNullUtils.notNone(ignoreStartWith) && resultString.startsWith(ignoreStartWith)) {
            resultString = resultString.substring(ignoreStartWith.length());
        }
        return new StringBuilder("/").append(resultString.replace(".", "/")).toString();
    }

    /**
     * An empty annotation spec takes the first spec in configuration order. A named spec must
     * appear among the configured ones, or FRM_NAV_041 is thrown.
     */
    private String getSpec(Action action, String commandClass) throws DevonException {
        String spec = action.spec();
        List<String> specList = getNavigationSpecList();
        if(LNullUtils.isNone(spec))
            spec = (String)specList.get(0);
        else
        if(!specList.contains(spec))
            LExceptionPitcher.throwDevonException("FRM_NAV_041", new String[] {
                spec, commandClass
            }, this.getClass(), "getSpec(Action action, List<String> specList)");
        
        return spec;
    }

    /**
     * Keeps configuration order, which is what makes the first named navigation entry the default
     * in getSpec. Entries without a name attribute are skipped.
     */
    private List<String> getNavigationSpecList() throws DevonException {
        List<String> specList = new ArrayList<String>();
        LConfiguration conf = LConfiguration.getInstance();
        NodeList nodes = conf.getNodeList("/devon/framework/front/navigation");
        int size = nodes.getLength();
        for(int idx = 0; idx < size; idx++) {
            Node current = nodes.item(idx);
            Node specnode = current.getAttributes().getNamedItem("name");
            if(specnode != null) {
                String spec = specnode.getNodeValue();
                specList.add(spec);
            }
        }
        
        return specList;
    }

    /**
     * The model is named after the last URI segment, e.g. "/user/list" gives "list". A handler
     * given in the annotation becomes the default return handler.
     */
    private LActionModel makeActionModel(Action action, String commandClass, String uri, String spec) throws DevonException {
        LActionModel actionModel = new LActionModel(uri.substring(uri.lastIndexOf("/") + 1));
        actionModel.addCommand(commandClass);
        if(LNullUtils.notNone(action.handler()))
            actionModel.addReturnHandler("default", action.handler().trim());
        
        // With no returnUrl and a handler that renders a page, the URL is built from the
        // configured jsp-path plus the URI, e.g. "/WEB-INF/jsp" and "/user/list" give
        // "/WEB-INF/jsp/user/list.jsp".
        if(LNullUtils.isNone(action.returnUrl()) && isNeedReturnUrlHandler(action.handler(), spec)) {
            String jspPath = LConfiguration.getInstance().get("/devon/framework/annotation/action/jsp-path");
            String returlUrl = new StringBuilder(String.valueOf(jspPath)).append(uri).append(".jsp").toString();
            actionModel.addReturnUrl("default", returlUrl);
        } else {
            actionModel.addReturnUrl("default", action.returnUrl().trim());
        }

        // Methods are stored uppercased, e.g. " get " becomes "GET". For REST specs parse reads
        // this value back through getMethod.
        if(LNullUtils.notNone(action.method()))
            actionModel.addMethod(action.method().trim().toUpperCase());
        if(LNullUtils.notNone(action.interceptor()))
            actionModel.addInterceptor(action.interceptor().trim());
        if(LNullUtils.notNone(action.attribute()))
            actionModel.setAttribute(action.attribute().trim());
        
        return actionModel;
    }

    /**
     * Without an annotation handler, the spec's configured default-handler is checked. Only the
     * handlers null, json, xml and simpleHtml are treated as needing no JSP return URL.
     */
    private boolean isNeedReturnUrlHandler(String handler, String spec) throws DevonException {
        if(LNullUtils.isNone(handler))
            handler = LConfiguration.getInstance().get(new StringBuilder("/devon/framework/front/navigation<").append(spec).append(">/default-handler").toString());
        if(handler.equals("null") || handler.equals("json") || handler.equals("xml") || handler.equals("simpleHtml"))
            return false;
        else
            return true;
    }

    /**
     * REST specs keep one map per spec. Otherwise the spec is joined with the URI's directory,
     * e.g. spec "do" and "/user/list" give "do/user". A single-segment URI such as "/list" gives
     * "do/navigation", mirroring the /navigation prefix that LNavigationInfo.getAction puts on
     * single-segment request paths.
     */
    private String getMapName(String spec, String uri) throws DevonException {
        if(LNavigation.getInstance().isRestType(spec))
            return spec;
        
        int slashIndex = uri.lastIndexOf("/");
        if(slashIndex == 0)
        	return new StringBuilder(String.valueOf(spec)).append("/navigation").toString();
        else
        	return new StringBuilder(String.valueOf(spec)).append(uri.substring(0, uri.lastIndexOf("/"))).toString();
    }

    public boolean isLogEnabled() {
        return logEnabled;
    }

    public void setLogEnabled(boolean logEnabled) throws DevonException {
        this.logEnabled = logEnabled;
    }

}
