package raltevan.front.channel.context;

/**
 * raltevan.LActionContext 에 담겨지는 키를 구분자 역할이다.<br>
 * 이 클래스에 정의되는 키는 LActionContext 의 키값이므로 업무사용자가 LActionContext 를 관리하기 위하여<br>
 * 이 클래스의 상수값을 변경해서 쓰지말 것을 권장한다.<br>
 */
public class LActionContextConstants  {
    /**
     * Each value must stay equal to the same-named constant in LActionContext (REST_ACTION_NAME
     * equals ACTION_NAME there). Otherwise the two classes address different entries of the same
     * per-thread context.
     */
    public static final String ACTION_INPUT              = "raltevan.LActionContext.Input";                   
    public static final String ACTION_OUTPUT             = "raltevan.LActionContext.Output";                  
    public static final String PATH_PARAM                = "raltevan.LActionContext.PathParameter";           
    public static final String QUERY_PARAM               = "raltevan.LActionContext.QueryParameter";          
    public static final String MATRIX_PARAM              = "raltevan.LActionContext.MatrixParameter";         
    public static final String NAVIGATION_TYPE           = "raltevan.LActionContext.NavigationType";          
    public static final String REST_ACTION_NAME          = "raltevan.LActionContext.RestActionName";          
    public static final String NAVIGATION_SPEC           = "raltevan.LActionContext.NavigationSpec";          
    public static final String ERROR_FLAG                = "raltevan.LActionContext.ErrorFlag";               
}
