package raltevan.front.channel;

/**
 * LNavigation 관련 상수를 모아놓은 constant
 */
public class LNavigationConstants {

    /**
     * LNavigationInfo only ever produces DEFAULT_TYPE or REST_TYPE. Any configured type other than
     * REST counts as default.
     */
    public static final String DEFAULT = "default";

    public static final String GLOBAL = "devon_global";

    public static final String DEFAULT_TYPE = "default";

    public static final String REST_TYPE = "rest";

    /** Navigation 맵 등록을 위한 구분자 */
    public static final String NAVIGATION_MAP = "devon.navigation.map";

    /** Global 맵 등록을 위한 구분자 */
    public static final String GLOBAL_MAP = "devon.global.map";

    /** URI template 맵 등록을 위한 구분자 */
    public static final String URI_TEMPLATE_MAP = "devon.uriTemplate.map";

    /** Interceptor Stack 맵 등록을 위한 구분자 */
    public static final String INTERCEPTOR_STACK_MAP = "devon.interceptorStack.map";

    /** 커맨드 수행 후 모든 attribute를 리턴하기 위한 구분자 */
    public static final String ALL_ATTRIBUTE = "devon.return.allAttribute";

    /** HTTP Response Status Code */
    public static final String RESPONSE_STATUS_CODE = "devon.response.status.code";
    
    /** 에러가 발생 했을 경우 true, 정상처리시 false **/
    public static final String ERROR_OCCURRED = "devon.errorOccurred";
    
    /* MEDIA type */
    public static final String MEDIA_TYPE_XML = "devon.accept.xml";

    public static final String MEDIA_TYPE_JSON = "devon.accept.json";

    public static final String MEDIA_TYPE_HTML = "devon.accept.html";
    
    public static final String MEDIA_TYPE_NONE = "devon.accept.none";
    
    public static final String DEVON_CONTENT_TYPE = "DEVON_CONTENT_TYPE";
    
    public static final String DEVON_ACCEPT = "DEVON_ACCEPT";
    
    /**
     * LNavigationInfo stores HTTP or SOCKET as the LActionContext protocol, depending on which
     * entry point set the navigation info.
     */
    public static final String HTTP = "devon.protocol.http";
    
    public static final String SOCKET = "devon.protocol.socket";

}
