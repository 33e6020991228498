package raltevan.front.channel.model;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 액션의 모든 것이 들어있습니다.
 */
public class LActionModel {

	/**
	 * 액션의 이름
	 */
	private String name;

	/**
	 * 액션의 command 이름들
	 */
	private final List< String> commands;

	/**
	 * 이 액션에서 발생하는 에러 이름과 리턴 이름.
	 */
	private final Map< String, String> errors;

	/**
	 * 이 액션의 리턴들.
	 */
	private final Map< String, LReturnModel> returns;

	/**
	 * 이 액션의 인터셉터들.
	 */
	private final List< String> interceptors;

	/**
	 * 이 액션의 수행 메소드명
	 * <p>
	 * 기본값은 공백 String
	 */
	private String method;

	/**
	 * action model 이 만들어진 파일의 경로 + 이름 입니다. 
	 */
	private String filePath;

	/**
	 * 이 액션에서 사용하는 attribute 이름.
	 */
	private String attribute;

	/**
	 * 사용자 정의 값들.
	 */
	private final Map< String, String> userDefined;

	/**
	 * String fields start as "" and collections start empty rather than null. The maps keep
	 * declaration order.
	 */
	public LActionModel(String name) {

		this.name = name;

		this.commands = new ArrayList< String>();
		this.method = "";
		this.errors = new LinkedHashMap< String, String>();
		this.returns = new LinkedHashMap< String, LReturnModel>();
		this.interceptors = new ArrayList< String>();
		this.filePath = "";
		this.attribute = "";

		this.userDefined = new LinkedHashMap< String, String>();
	}

	// getter

	/**
	 * 사용자 정의 영역입니다. 적절한 key 값을 정해서 사용합니다.
	 *
	 * @param key
	 * @return 값, 없으면 공백 String
	 */
	public String getUserDefinedValue(String key) {

		// A missing key gives "". A key stored with a null value still gives null, because
		// containsKey is true.
		String value = "";

		if (this.userDefined.containsKey(key)) {
			value = this.userDefined.get(key);
		}

		return value;
	}

	/**
	 * 사용자 정의 영역입니다. 적절한 key 값을 정해서 사용합니다.
	 *
	 * @param key
	 * @param value
	 */
	public void setUserDefinedValue(String key, String value) {
		this.userDefined.put(key, value);
	}

	/**
	 * The live lists and maps are returned, so changes made by callers change this model.
	 */
	public List< String> getCommands() {
		return commands;
	}

	public Map< String, String> getErrorMap() {
		return errors;
	}

	public String getName() {
		return name;
	}

	public String getMethod() {
		return method;
	}

	public LReturnModel getReturnModel(String returnName) {
		return returns.get(returnName);
	}

	public Map< String, LReturnModel> getReturnMap() {
		return this.returns;
	}

	public String getFilePath() {
		return filePath;
	}

	/**
	 * 이 액션의 command 이름을 추가합니다.
	 *
	 * @param command command 이름
	 */
	public void addCommand(String command) {
		commands.add(command);
	}

	/**
	 * 이 액션의 error 를 추가합니다.
	 *
	 * @param exception 에러 발생시에 이 액션에서 catch 할 exception
	 * @param returnName return 이름
	 */
	public void addError(String exception, String returnName) {
		// A second error with the same exception name replaces the earlier return name.
		errors.put(exception, returnName);
	}

	/**
	 * URL and handler share one LReturnModel per return name, so they can be added in either order
	 * without replacing each other.
	 */
	public void addReturnUrl(String returnName, String url) {

		LReturnModel model = getReturnModel(returnName);
		if (model == null) {
			model = new LReturnModel(returnName);
			returns.put(returnName, model);
		}

		model.setUrl(url);
	}

	public void addReturnHandler(String returnName, String handler) {

		LReturnModel model = getReturnModel(returnName);
		if (model == null) {
			model = new LReturnModel(returnName);
			returns.put(returnName, model);
		}

		model.setHandler(handler);
	}

	public void addInterceptor(String interceptor) {
		this.interceptors.add(interceptor);
	}

	public List< String> getInterceptors() {
		return interceptors;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Despite the name, this replaces the method; only the last call is kept.
	 */
	public void addMethod(String methodName) {
		this.method = methodName;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getAttribute() {
		return this.attribute;
	}

	public void setAttribute(String attribute) {
		this.attribute = attribute;
	}

	@Override
	public String toString() {

		StringBuffer buf = new StringBuffer();

		buf.append("-----------------------[LActionModel]-----------------------").append("\n");

		buf.append("name : ").append(name).append("\n");
		buf.append("commands : ").append(commands).append("\n");
		buf.append("interceptors : ").append(interceptors).append("\n");
		buf.append("method : ").append(method).append("\n");
		buf.append("returns : ").append("\n").append(returns).append("\n");
		buf.append("errors : ").append("\n").append(errors).append("\n");
		buf.append("attribute : ").append(attribute).append("\n");

		buf.append("filePath : ").append(filePath).append("\n");

		buf.append("userDefined : ").append("\n").append(userDefined).append("\n");

		buf.append("------------------------------------------------------------").append("\n");

		return buf.toString();
	}
}
