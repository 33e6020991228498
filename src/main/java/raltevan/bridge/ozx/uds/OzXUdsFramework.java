package raltevan.bridge.ozx.uds;

import java.sql.ResultSet;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Category;

import oz.uds.OZFrameworkUserDataStore;
import oz.uds.OZUDSParameterRef;
import oz.uds.OZUDSServletRef;
import oz.uds.OZUserDataStoreException;

/**
 * OzX User Data Store 기본 구현
 * 파라미터 문자열 [field1=field1value;field2=field2value] 을 파싱하여 보관한다.
 */
public class OzXUdsFramework implements
		OZFrameworkUserDataStore,
		OZUDSServletRef,
		OZUDSParameterRef
	{

	/**
	 * Stores parameter name and value.
	 */
	private Hashtable parameters;

	/**
	 * Parameters set by setParameters(Hashtable)
	 */
	protected Hashtable m_ODIParams;

	/**
	 * Separator to separate pairs in embedded parameter string
	 */
	private static final String PAIR_SEPARATOR = ";";

	/**
	 * Separator to separate name-value pair in embedded parameter string
	 */
	private static final String KEY_VALUE_SEPARATOR = "=";

	/**
	 * OZUDSServletRef 로 전달받은 servlet
	 */
	HttpServlet servlet = null;

	/**
	 * OZUDSServletRef 로 전달받은 request
	 */
	HttpServletRequest httpRequest = null;

	protected static Category cat = Category.getInstance("oz30.server");


	/**
	 * 사용하지 않음
	 */
	public void init() throws OZUserDataStoreException {
	}

	/**
	 * servlet instance를 받음
	 */
	public void setServlet(HttpServlet servlet){
		this.servlet = servlet;
	}

	/**
	 *  Request instance를 받음 
	 */
	public void setHttpRequest(HttpServletRequest httpRequest){
		this.httpRequest = httpRequest;
	}

	/**
	 *  파라미터 Hashtable 설정
	 */
	public void setParameters(Hashtable parameters){
		m_ODIParams = parameters;
	}

	/**
	 * params 정보 생성
	 */
	public void setParameters(String pData) throws OZUserDataStoreException {

		parameters = new Hashtable();

		parseParameters(pData);

	}

	/**
	 * client param data to attribute
	 */
	public void makeReqParameters(String pData) throws OZUserDataStoreException {

		setRequestAttributes(pData);

	}

	/**
	 * define parameter
	 */
	public String getParameter(String pName) {

		String paramVal = null;

		paramVal = parameters.get(pName) != null ? (String) parameters.get(pName) : null;

		return paramVal;
	}

	/**
	 * parameterS getter
	 */
	public Hashtable getParameters(){
		return parameters;
	}

	/**
	 * create param data. Sample [field1=field1value;field2=field2value]
	 */
	private void setRequestAttributes(String pData) {
		StringTokenizer tokenizer = new StringTokenizer(pData, PAIR_SEPARATOR);
		String token;
		int equal;
		int count = tokenizer.countTokens();
		for (int i = 0; i < count; i++) {
			token = tokenizer.nextToken().trim();
			if (token.length() > 0) {
				equal = token.indexOf(KEY_VALUE_SEPARATOR);

				if (equal <= 0) {
					httpRequest.setAttribute(token,"");
				} else {
					httpRequest.setAttribute(token.substring(0, equal),token.substring(equal + 1));
				}
			}
		}

	}


	/**
	 * create param data, Sample [field1=field1value;field2=field2value]
	 */
	private void parseParameters(String pData) {
		StringTokenizer tokenizer = new StringTokenizer(pData, PAIR_SEPARATOR);
		String token;
		int equal;
		int count = tokenizer.countTokens();

		for (int i = 0; i < count; i++) {
			token = tokenizer.nextToken().trim();
			if (token.length() > 0) {
				equal = token.indexOf(KEY_VALUE_SEPARATOR);

				if (equal <= 0) {
					parameters.put(token, "");
				} else {
					parameters.put(token.substring(0, equal), token.substring(equal + 1));
				}
			}
		}

	}



	public ResultSet getResultSet(String params) throws OZUserDataStoreException {
		return null;
	}

	public void freeResultSet(ResultSet rs) {
	}
	public void close() {
	}
	public int insertRow(String params, String[] keyColumns, Object[] keyValues,
			String charset) throws OZUserDataStoreException {
		return -1;
	}

	public int deleteRow(String params, String[] keyColumns, Object[] keyValues, String charset)
			throws OZUserDataStoreException {
		return -1;
	}
	public int updateRow(String params, String[] keyColumns, Object[] keyValues,
			String[] updateColumns, Object[] updateValues, String charset)
			throws OZUserDataStoreException {
		return -1;
	}
	public void commit() throws OZUserDataStoreException {

	}
	public void rollback() throws OZUserDataStoreException {
	}

}
