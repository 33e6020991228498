/*
 * Keeps per-request values in a context store reached through a static LContextThreadLocal, under
 * fixed string keys. It has typed getters and setters for the servlet request and response, the
 * multipart request, and an LMultiData together with its first LData row. Every write goes through
 * setContextObject, setContext or remove. Each of these first reads the CONTEXT_AUTHORITY_CHECKED
 * flag and, when it is true, lets the write through only if the caller's class name starts with
 * "devon" or matches the wildcard pattern configured at CONTEXT_SETTABLE_CLASSES. Reads go
 * straight to the store with no check. A separate attribute map, created on first use and kept
 * under its own key, holds free-form values.
 */
package raltevan.front.channel.context;

import devon.core.collection.LData;
import devon.core.collection.LMultiData;
import devon.core.config.LConfiguration;
import devon.core.exception.DevonException;
import devon.core.exception.LExceptionPitcher;
import devon.core.exception.LRuntimeException;
import devon.core.log.LLog;
import devon.core.log.LLogUtils;
import devon.core.util.context.LContextThreadLocal;
import devon.core.util.file.LWildcardAnalyzer;

import raltevan.front.fileupload.LMultipartRequest;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 업무사용자 정보 등의 세션 또는 글로벌 정보를 저장하는 저장소 객체입니다.<br>
 * 편리를 위하여 자주 사용되는 내부 키 값에 대하여 메소드를 제공합니다.<br>
 */
public class LActionContext {

    // Context System use...
    // /devon/core/context 하위 정보로서 프레임워크에서 Context 생성 주체를 제한할 때 사용합니다.
    private static final String CONTEXT_SETTABLE_CLASSES = "/devon/core/context/context-settable-classes";
    /**
     * Configuration path read by isContextUsed; when the entry is absent the result is false.
     */
    private static final String CONTEXT_USED = "/devon/core/context/context-used";
    /**
     * Configuration path read by isAuthorityChecked at the start of every write; when the entry is
     * absent it reads as false and callers are not checked at all.
     */
    private static final String CONTEXT_AUTHORITY_CHECKED = "/devon/core/context/context-authority-checked";

    // 아래 정보들은 각 쓰레드 별 1개만 존재함.
    private static final String HTTP_SERVLET_REQUEST = "raltevan.LActionContext.HttpServletRequest";
    private static final String HTTP_SERVLET_RESPONSE = "raltevan.LActionContext.HttpServletResponse";
    private static final String MULTIPART_REQUEST = "raltevan.LActionContext.LMultipartRequest";
    /**
     * LMULTIDATA and LDATA are written together by setLMultiData, so LDATA normally holds row 0 of
     * the stored LMultiData.
     */
    private static final String LMULTIDATA = "raltevan.LActionContext.LMultiData";
    private static final String LDATA = "raltevan.LActionContext.LData";
    // 특정 객체를 저장하기 위한 key
    private static final String ATTRIBUTE_MAP = "raltevan.LActionContext.AttributeMap";

    // Context (Standard) KEY List...

    // request & response java bean
    public static final String ACTION_INPUT = "raltevan.LActionContext.Input";
    public static final String ACTION_OUTPUT = "raltevan.LActionContext.Output";
    public static final String PATH_PARAM = "raltevan.LActionContext.PathParameter";
    public static final String QUERY_PARAM = "raltevan.LActionContext.QueryParameter";
    public static final String MATRIX_PARAM = "raltevan.LActionContext.MatrixParameter";

    // 내부 이동 규칙 정의
    public static final String NAVIGATION_TYPE = "raltevan.LActionContext.NavigationType";

    public static final String CONTENT_NAGOTATION = "raltevan.LActionContext.ContentNegotiation";

    /**
     * Same string as LActionContextConstants.REST_ACTION_NAME, so both constants address one
     * entry.
     */
    public static final String ACTION_NAME = "raltevan.LActionContext.RestActionName";

    public static final String NAVIGATION_SPEC = "raltevan.LActionContext.NavigationSpec";

    public static final String ERROR_FLAG = "raltevan.LActionContext.ErrorFlag";

    public static final String ACTION = "raltevan.LActionContext.Action";

    // XML SQL MAP NAME
    public static final String MAP_NAME = "raltevan.LActionContext.MapName";

    /**
     * 내부적으로 생성된 화일을 다시 READ 해야될 상황시 사용. 프레임웍내에서 업무사용자가 사용되는 KEY는 아니다.
     */
    public static final String DOWNLOAD_FILE = "raltevan.LActionContext.DownloadFile";

    /**
     * file upload 관련 키
     */
    public static final String UPLOAD_FILE_NAME = "raltevan.LActionContext.UploadFileName";
    public static final String UPLOAD_FILE_PATH = "raltevan.LActionContext.UploadFilePath";

    public static final String PROTOCOL = "raltevan.LActionContext.Protocol";

    /**
     * Single backing store shared by every static accessor here. Keyed values live in the LData
     * returned by its getLData, while setContext(Object, Object) replaces the held value as a
     * whole.
     */
    private static LContextThreadLocal contextGlobalThreadLocal = new LContextThreadLocal();

    public static void setHttpServletRequest( HttpServletRequest req ) throws DevonException {
        // Passes LActionContext.class as caller. With authority checking on, this class's own
        // name, which does not start with "devon", must therefore match the configured pattern.
        // The same holds for every typed setter, set(String, Object) and remove(String).
        setContextObject( LActionContext.class, HTTP_SERVLET_REQUEST, req );
    }

    public static HttpServletRequest getHttpServletRequest() {
        // Returns null when nothing was stored; the cast throws ClassCastException if another type
        // was put under this key through set.
        return (HttpServletRequest) getContextObject( HTTP_SERVLET_REQUEST );
    }

    /** HttpServletResponse를 Context에 설정한다.
     * @throws DevonException
     */
    public static void setHttpServletResponse( HttpServletResponse res ) throws DevonException {
        setContextObject( LActionContext.class, HTTP_SERVLET_RESPONSE, res );
    }

    public static HttpServletResponse getHttpServletResponse() {
        return (HttpServletResponse) getContextObject( HTTP_SERVLET_RESPONSE );
    }

    /** MultipartRequest를 Context에 설정한다. */
    public static void setLMultipartRequest( LMultipartRequest mReq ) throws DevonException {
        setContextObject( LActionContext.class, MULTIPART_REQUEST, mReq );
    }

    /** MultipartRequest는 Context에서 얻는다. */
    public static LMultipartRequest getLMultipartRequest() {
        return (LMultipartRequest) getContextObject( MULTIPART_REQUEST );
    }

    /** LMultiData와 그 첫번째 LData를 Context에 설정한다. */
    public static void setLMultiData( LMultiData mdata ) throws DevonException {
        LData data = null;

        // Row 0 of the multi data becomes the single LData, so getLData returns the first record;
        // with a null argument an empty LData is prepared instead.
        if (mdata != null) {
            data = mdata.getLData( 0 );
        } else {
            data = new LData();
        }
        // The multi data is written before the single row, so if the first write is rejected by
        // the authority or null check, LDATA keeps its previous value.
        setContextObject( LActionContext.class, LMULTIDATA, mdata );
        setContextObject( LActionContext.class, LDATA, data );
    }

    /** LMultiData는 Context에서 얻는다. */
    public static LMultiData getLMultiData() {
        LMultiData mdata = (LMultiData) getContextObject( LMULTIDATA );
        if (mdata == null) {
            // The empty object is not stored, so each call with nothing stored returns a fresh
            // instance and logs FRM_NAV_026 again; changes to it are not seen by later calls.
            mdata = new LMultiData(); // No exception return empty object
            LLog.devon.write( LLogUtils.toDefaultLogForm( LActionContext.class.getName(), "getLMultiData()", LLogUtils.getBundleMessage( "FRM_NAV_026" ) ) );
        }
        return mdata;
    }

    /** LData는 Context에서 얻는다. */
    public static LData getLData() {
        LData data = (LData) getContextObject( LDATA );
        if (data == null) {
            // Same rule as getLMultiData: a fresh unstored LData, with FRM_NAV_027 logged each
            // time.
            data = new LData(); // No exception return empty object
            LLog.devon.write( LLogUtils.toDefaultLogForm( LActionContext.class.getName(), "getLData()", LLogUtils.getBundleMessage( "FRM_NAV_027" ) ) );
        }

        return data;
    }

    // Util methods

    public static void set( String key, Object value ) throws DevonException {
        setContextObject( LActionContext.class, key, value );
    }

    /**
     * Replaces the whole context object rather than one key; a null context is rejected with
     * COR_CTX_003.
     */
    public static void set( Object caller, Object context ) throws DevonException {
        setContext( caller, context );
    }

    /**
     * Resolves to the String overload of setContext, which skips the null check, so a null string
     * is written as given.
     */
    public static void set( Object caller, String key, String context ) throws DevonException {
        setContext( caller, key, context );
    }

    public static void set( Object caller, String key, Object value ) throws DevonException {
        setContextObject( caller, key, value );
    }

    // get 공통 메소드
    public static Object get( String key ) {
        return getContextObject( key );
    }

    // remove 공통 메소드
    public static Object remove( String key ) throws DevonException {
        return remove( LActionContext.class, key );
    }

    /**
     * Action에서 모든 사용가능한 Attribue를 관리하는 Map에 Key-Value 값 입력한다.<br> Map이 없으면 새로 만들어 Context에 설정한다.
     * @param key
     * @param value
     * @see LActionContext#set(String, Object)
     */
    @SuppressWarnings( "unchecked" )
    public static void setAttribute( String key, Object value ) {
        // The map is created on first use and stored before the entry is added. LinkedHashMap
        // keeps attributes in insertion order for callers of getAttributeMap.
        Map<String, Object> attributeMap = (Map<String, Object>) get( ATTRIBUTE_MAP );
        if (attributeMap == null) {
            attributeMap = new LinkedHashMap<String, Object>();
            try {
                set( ATTRIBUTE_MAP, attributeMap );
            } catch (DevonException e) {
                // Wraps the checked exception, for example a failed authority check, so this
                // method and getAttributeMap need no throws clause.
                throw new LRuntimeException( e );
            }
        }

        attributeMap.put( key, value );
    }

    /**
     * Action에서 모든 사용가능한 Attribue를 관리하는 Map에서 key에 대한 Attribute를 get한다.<br>
     * @param key
     * @return Attribute value, Map이나 key가 없으면 null 반환
     */
    @SuppressWarnings( "unchecked" )
    public static Object getAttribute( String key ) {
        Map<String, Object> attributeMap = (Map<String, Object>) get( ATTRIBUTE_MAP );
        // Does not create the map, so reading an attribute never writes to the context or triggers
        // an authority check.
        if (attributeMap == null) return null;
        return attributeMap.get( key );
    }

    /**
     * Action에서 모든 사용가능한 Attribue를 관리하는 Map에서 key에 대한 Attribute를 삭제한다.<br>
     * @param key
     */
    @SuppressWarnings( "unchecked" )
    public static void removeAttribute( String key ) {
        Map<String, Object> attributeMap = (Map<String, Object>) get( ATTRIBUTE_MAP );
        // With no map there is nothing to remove, so the call does nothing.
        if (attributeMap != null) {
            attributeMap.remove( key );
        }
    }

    /**
     * Action에서 모든 사용가능한 Attribue를 관리하는 Map을 가져온다.<br>
     * Map이 없을 때는 새로 만들어 Context에 설정한다.<br>
     * @return Attribute가 담긴 객체
     */
    @SuppressWarnings( "unchecked" )
    public static Map<String, Object> getAttributeMap() {
        Map<String, Object> attributeMap = (Map<String, Object>) get( ATTRIBUTE_MAP );
        // Unlike getAttribute, this creates and stores the map when absent, so the returned map is
        // never null.
        if (attributeMap == null) {
            attributeMap = new LinkedHashMap<String, Object>();
            try {
                set( ATTRIBUTE_MAP, attributeMap );
            } catch (DevonException e) {
                throw new LRuntimeException( e );
            }
        }

        return attributeMap;
    }

    /**
     * Stores a fixed marker string. isErrorOccurred compares against the same literal, so any
     * other value under ERROR_FLAG, or no value, reads as false.
     */
    public static void setErrorOccurred() throws DevonException {
        set( ERROR_FLAG, "devon.errorOccurred" );
    }

    public static boolean isErrorOccurred() {
        return "devon.errorOccurred".equals( get( ERROR_FLAG ) );
    }

    private static void setContext( Object caller, Object context ) throws DevonException {

        // The authority check runs before the null check, so an unauthorized caller gets
        // COR_CTX_002 even when passing null.
        if (isAuthorityChecked()) {
            authorityCheck( caller );
        }
        if (context == null) {
            LExceptionPitcher.throwDevonException( "COR_CTX_003", LActionContext.class, "setContext(Object caller, LData context)" );
        }

        contextGlobalThreadLocal.set( context );
    }

    private static void setContextObject( Object caller, String key, Object context ) throws DevonException {

        // Central keyed write: authority check when configured, then COR_CTX_003 for a null value,
        // then the put into the context LData.
        if (isAuthorityChecked()) {
            authorityCheck( caller );
        }
        if (context == null) {
            LExceptionPitcher.throwDevonException( "COR_CTX_003", LActionContext.class, "setContextObject(Object caller, String key, Object context)" );
        }

        contextGlobalThreadLocal.getLData().set( key, context );
    }

    /**
     * Public and unchecked; returns null for an unknown key.
     */
    public static Object getContextObject( String contextKey ) {
        return contextGlobalThreadLocal.getLData().get( contextKey );
    }

    /**
     * Same steps as setContextObject but without the null check.
     */
    private static void setContext( Object caller, String key, String context ) throws DevonException {

        if (isAuthorityChecked()) {
            authorityCheck( caller );
        }
        contextGlobalThreadLocal.getLData().set( key, context );
    }

    public static void clear() {
        contextGlobalThreadLocal.clear();
    }

    /**
     * Returns whatever LData.remove gives back for the key; the authority check applies just as
     * for writes.
     */
    public static Object remove( Object caller, Object objectKey ) throws DevonException {
        if (isAuthorityChecked()) {
            authorityCheck( caller );
        }
        return contextGlobalThreadLocal.getLData().remove( objectKey );
    }

    public static boolean isContextUsed() throws DevonException {
        LConfiguration conf = LConfiguration.getInstance();
        return conf.getBoolean( CONTEXT_USED, false );
    }

    public static LData getContext() {

        return contextGlobalThreadLocal.getLData();
    }

    public static String getContext( String contextKey ) {

        return contextGlobalThreadLocal.getLData().getString( contextKey );
    }

    public static boolean isAuthorityChecked() throws DevonException {
        // Called at the start of every write, so each set and remove reads this configuration
        // flag.
        LConfiguration conf = LConfiguration.getInstance();
        return conf.getBoolean( CONTEXT_AUTHORITY_CHECKED, false );
    }

    private static void authorityCheck( Object caller ) throws DevonException {
        // A null caller is rejected before any name lookup.
        if (caller == null) {
            LExceptionPitcher.throwDevonException( "COR_CTX_001", LActionContext.class, "authorityCheck(Object caller)" );
        }
        String callerName;

        // Class objects are identified by their own name and other objects by their runtime class,
        // so Foo.class and new Foo() give the same result.
        if (caller instanceof Class<?>) {
            callerName = ((Class<?>) caller).getName();
        } else {
            callerName = caller.getClass().getName();
        }

        // devon package return ok
        if (callerName.startsWith( "devon" )) {
            // Names starting with "devon" pass without reading the configuration; for example,
            // devon.core.util.X returns here.
            return;
        }

        LConfiguration conf = LConfiguration.getInstance();
        // The configured pattern is trimmed and compiled on every check. The whole class name must
        // match, since matches() is used rather than find().
        String userContextDes = conf.get( CONTEXT_SETTABLE_CLASSES ).trim();
        Pattern pattern = LWildcardAnalyzer.compileWildcardPattern( userContextDes );
        Matcher matcher = pattern.matcher( callerName );
        if (matcher.matches()) {
            return;
        }

        // throw exception.
        LExceptionPitcher.throwDevonException( "COR_CTX_002", new String[] { callerName }, LActionContext.class, "authorityCheck(Object caller)" );
    }
}
