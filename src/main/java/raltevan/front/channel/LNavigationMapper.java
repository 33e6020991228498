package raltevan.front.channel;

import devon.core.config.LConfiguration;
import devon.core.exception.DevonException;
import devon.core.log.LLog;
import devon.core.log.LLogUtils;
import devon.core.util.LNullUtils;

import raltevan.front.channel.context.LActionContext;
import raltevan.front.channel.handler.LForwardHandler;
import raltevan.front.channel.handler.LJsonHandler;
import raltevan.front.channel.handler.LSimpleHtmlHandler;
import raltevan.front.channel.handler.LXmlHandler;
import raltevan.front.channel.interceptor.LCommandInterceptor;
import raltevan.front.channel.interceptor.LConverterInterceptor;
import raltevan.front.channel.interceptor.LFileUploadInterceptor;
import raltevan.front.channel.model.LActionModel;
import raltevan.front.channel.model.LInterceptorStackModel;
import raltevan.front.channel.model.LReturnModel;
import raltevan.front.channel.parameter.LMessageParameter;
import raltevan.front.channel.rest.contenttype.LContentTypePolicyFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * context에 있는 값들을 가져오는 클래스
 * 
 *
 */
public class LNavigationMapper {

	/**
	 * Only static methods are used; the private constructor keeps instances from being made.
	 */
	private LNavigationMapper() {
	}

	/**
	 * action 값을 가져온다.
	 * 
	 * @return action
	 */
	public static String getAction() {
		return getString("raltevan.LActionContext.Action");
	}

	/**
	 * Context에서 key에 해당하는 value를 String으로 가져오는 method
	 * 
	 * @param key 검색할 Key
	 * @return value 찾아낸 Value. 없으면 Null.
	 */
	private static String getString(String key) {
		Object value = LActionContext.get(key);

		if (value == null)
			return null;

		// The stored value is cast directly, so any non-String under the key fails with
		// ClassCastException rather than returning null.
		return (String) value;
	}

	/**
	 * MapName 값을 가져온다.
	 * 
	 * @param action action key for error(exception)
	 * @return MapName
	 */
	private static String getMapName(String action) {
		// The action argument is not used, and no exception is thrown here; a missing map name is
		// returned as null.
		return getString("raltevan.LActionContext.MapName");

	}

	/**
	 * Action Name 값을 가져온다.
	 * 
	 * @param action action key for error
	 * @return Action Name
	 * @throws DevonException Action Name 값이 없을 경우 발생.
	 */
	private static String getActionName(String action) throws DevonException {

		String actionName = getString("raltevan.LActionContext.RestActionName");

		// Both null and empty names are rejected, with FRM_NAV_007 carrying the action for the
		// message.
		if (LNullUtils.isNone(actionName)) {
			LExceptionPitcher.throwNavigationNotFountException("FRM_NAV_007", new String[] { action }, LNavigationMapper.class,
					"getActionName(String action)");
		}

		return actionName;
	}

	/**
	 * Action Spec 값을 가져온다.
	 * 
	 * @param action action key for error
	 * @return Action Spec 값
	 * @throws DevonException action Spec 값이 없을 경우 발생.
	 */
	public static String getActionSpec(String action) throws DevonException {
		String actionSpec = getString("raltevan.LActionContext.NavigationSpec");

		if (LNullUtils.isNone(actionSpec)) {
			LExceptionPitcher.throwNavigationNotFountException("FRM_NAV_008", new String[] { action }, LNavigationMapper.class,
					"getActionSpec(String action)");
		}
		return actionSpec;
	}

	/**
	 * 현재 action에 대한 command 목록을 가져온다.
	 * 
	 * @param action action key for error
	 * @return command 목록
	 * @throws DevonException
	 */
	public static List<String> getCommands(String action) throws DevonException {
		LActionModel actionModel = getActionModel(action);
		List<String> commands = actionModel.getCommands();
		return commands;
	}

	/**
	 * 현재 action에 대한 메소드를 찾는다.
	 * 
	 * @param action action key for error
	 * @return 메소드
	 * @throws DevonException
	 */
	public static String getMethod(String action) throws DevonException {
		LActionModel actionModel = getActionModel(action);
		String method = actionModel.getMethod();
		return method;
	}

	/**
	 * 현재 action에 대한 handler들의 목록을 navigation.xml과 엮어서 찾는다.
	 * 
	 * 
	 * @param action action key for error
	 * @return 2개의 값을 가진 String 배열
	 * @param String[0] returnUrl
	 *                 커맨트가 실행된 후 writeUrl의 결과로 갈 URL, 비어있어도 됨(private 제외)
	 * @param String[1] String[0] returnHandler
	 *                  에 정의된 핸들러 클래스 full path class name, 비어있으면 안됨
	 * @throws DevonException
	 */
	public static String[] getReturn(String action) throws DevonException {
		// Order matters: content negotiation can return early, then the named or default return
		// model is applied, then explicit url and handler overrides, and last the simpleHtml
		// replacement.
		String url = null;
		String handler = null;

		String acceptType = "";
		// Outside rest navigation, acceptType stays empty, so none of the accept-type checks below
		// can match.
		if ("rest".equals(getNavigationType())) {
			acceptType = LContentTypePolicyFactory.createPolicy().getOutContentType();
		}

		boolean contentNegotiation = getContentNegotiation();
		if (contentNegotiation) {
			handler = getRestHandlerByAcceptType(acceptType);
			if (handler != null) {
				// The url is empty here, so the json or xml handler name must appear in the
				// null-url handler list, or FRM_NAV_011 is thrown.
				return new String[] { "", getReturnHandlerClass(handler, action, "") };
			}
		}

		LActionModel actionModel = getActionModel(action);

		String alterName = LNavigationAlter.getReturnName();

		// A return name that is set but not declared on the action is an error, FRM_NAV_010.
		if (LNullUtils.notNone(alterName)) {
			LReturnModel returnModel = actionModel.getReturnModel(alterName);

			if (returnModel == null) {
				devon.core.exception.LExceptionPitcher.throwDevonException("FRM_NAV_010", new String[] { action, alterName },
						LNavigationMapper.class, "getReturn(String action)");
			}

			url = returnModel.getUrl();
			handler = returnModel.getHandler();
		} else {
			// Without a "default" return, url and handler stay null and the navigation's
			// default-handler is used later.
			LReturnModel returnModel = actionModel.getReturnModel("default");

			if (returnModel != null) {
				url = returnModel.getUrl();
				handler = returnModel.getHandler();
			}

		}

		// These overrides apply on top of whichever return model was chosen, and each one is
		// applied on its own.
		if (LNullUtils.notNone(LNavigationAlter.getReturnUrl()))
			url = LNavigationAlter.getReturnUrl();
		if (LNullUtils.notNone(LNavigationAlter.getReturnHandler()))
			handler = LNavigationAlter.getReturnHandler();

		String handlerClass = getReturnHandlerClass(handler, action, url);

		// For rest requests accepting html, a json or xml handler is swapped for the simpleHtml
		// handler.
		if (contentNegotiation && needReplaceSimpleHtmlHandler(handlerClass, acceptType)) {
			// 기본 컨텐트 타입 핸들러를 simpleHtmlHandler로 대체한다
			handlerClass = getHandlerClass("simpleHtml", LSimpleHtmlHandler.class.getName());
		}

		String[] result = new String[] { url, handlerClass };
		return result;
	}
	
	/**
	 * Returns null for any other accept type or navigation type, so the caller goes on to the
	 * navigation.xml lookup.
	 */
	private static String getRestHandlerByAcceptType(String acceptType) throws DevonException {
		String handler = null;
		if ("rest".equals(getNavigationType())) {
			if ("devon.accept.json".equals(acceptType)) {
				handler = "json";
			} else if ("devon.accept.xml".equals(acceptType)) {
				handler = "xml";
			}
		}
		
		return handler;
	}

	private static boolean needReplaceSimpleHtmlHandler(String handlerClass, String acceptType) throws DevonException {
		// Configured class names are compared, falling back to the built-in classes; a null
		// handlerClass never matches.
		if ("rest".equals(getNavigationType()) && "devon.accept.html".equals(acceptType)
				&& (getHandlerClass("json", LJsonHandler.class.getName()).equals(handlerClass)
						|| getHandlerClass("xml", LXmlHandler.class.getName()).equals(handlerClass))) {
			return true;
		}

		return false;
	}

	/**
	 * A named handler is resolved through configuration. Without one, the spec's default-handler
	 * is used, or LForwardHandler if that is empty too. An empty url is allowed only for handler
	 * names in the null-url list.
	 */
	private static String getReturnHandlerClass(String handler, String action, String url) throws DevonException {
		LConfiguration conf = LConfiguration.getInstance();
		String handlerClass = null;

		// handler name that is declared in navigation.xml
		if (LNullUtils.notNone(handler)) {
			handlerClass = getHandlerClass(handler);
		} else {
			String defaultHandler = conf
					.get("/devon/framework/front/navigation<" + getActionSpec(action) + ">/default-handler");
			if (LNullUtils.isNone(defaultHandler)) {
				handlerClass = LForwardHandler.class.getName();
			} else {
				handlerClass = getHandlerClass(defaultHandler);
			}
			// The null-url check below then tests the default-handler name, not the original empty
			// one.
			handler = defaultHandler;
		}

		if (LNullUtils.isNone(url)) {
			boolean flag = false;
			String[] nullUrlHandlerList = getNullUrlHandlerList();

			for (int i = 0; i < nullUrlHandlerList.length; i++) {
				String nullHandler = nullUrlHandlerList[i];
				if (nullHandler.equals(handler)) {
					flag = true;
					break;
				}
			}

			if (flag == false) {
				devon.core.exception.LExceptionPitcher.throwDevonException("FRM_NAV_011", new String[] { action },
						LNavigationMapper.class, "getReturnHandlerClass(String handler, String action, String url)");
			}
		}

		return handlerClass;
	}

	/**
	 * Falls back to defaultHandlerClass when the name is empty, the key is absent, or the
	 * configuration lookup throws.
	 */
	private static String getHandlerClass(String handler, String defaultHandlerClass) throws DevonException {
		String handlerClass = null;
		if (LNullUtils.notNone(handler)) {
			try {
				handlerClass = LConfiguration.getInstance()
						.getString("/devon/framework/front/navigation-handlers/handler<" + handler + ">", defaultHandlerClass);
			} catch (DevonException e) {
				handlerClass = defaultHandlerClass;
			}
		} else {
			handlerClass = defaultHandlerClass;
		}

		return handlerClass;
	}

	/**
	 * Returns null for an empty name, with no fallback class.
	 */
	private static String getHandlerClass(String handler) throws DevonException {
		String handlerClass = null;
		if (LNullUtils.notNone(handler)) {
			handlerClass = LConfiguration.getInstance().get("/devon/framework/front/navigation-handlers/handler<" + handler + ">");
		}

		return handlerClass;
	}

	/**
	 * 에러 발생시 이동 페이지와 핸들러를 navigation.xml과 엮어서 찾는다.
	 * 
	 * @param action 에러가 발생한 페이지
	 * @param e   발생한 에러
	 * @return 2개의 값을 가진 String 배열
	 * @param String[0] returnUrl
	 *                 커맨트가 실행된 후 writeUrl의 결과로 갈 URL, 비어있어도 됨(private 제외)
	 * @param String[1] String[0] returnHandler
	 *                  에 정의된 핸들러 클래스 full path class name, 비어있으면 안됨
	 * @throws DevonException
	 */
	public static String[] getErrorReturn(String action, Throwable e) throws DevonException {
		// The action's error map is searched first, then the global one. An unmatched exception
		// ends in FRM_NAV_012.
		String returnName = null;
		LReturnModel returnModel = null;

		String acceptType = "";
		if ("rest".equals(getNavigationType())) {
			acceptType = LContentTypePolicyFactory.createPolicy().getOutContentType();
		}

		boolean contentNegotiation = getContentNegotiation();
		if (contentNegotiation) {
			String handler = getRestHandlerByAcceptType(acceptType);
			if (handler != null) {
				return new String[] { "", getReturnHandlerClass(handler, action, "") };
			}
		}

		Class<?> exClass = e.getClass();

		// Any failure while reading the action's error map is logged as FRM_NAV_045, and the
		// search continues with the global model.
		try {
			LActionModel actionModel = getActionModel(action);
			Map<String, String> errors = null;

			errors = actionModel.getErrorMap();
			for (;;) {
				returnName = errors.get(exClass.getName());

				if (LNullUtils.notNone(returnName)) {
					returnModel = actionModel.getReturnModel(returnName);
					break;
				}
				
				// The walk climbs superclasses up to Throwable itself, so the nearest mapped
				// ancestor wins. For example, a mapping for RuntimeException also catches
				// IllegalStateException.
				if (exClass.equals((new Throwable()).getClass())) {
					break;
				}
				exClass = exClass.getSuperclass();
			}
		} catch (Exception ex) {
			LLog.devon.write(LLogUtils.toDefaultLogForm(LNavigationMapper.class.getName(),
					"getErrorReturn(String action, Throwable e)", "FRM_NAV_045", LLogUtils.getBundleMessage("FRM_NAV_045")));
		}

		LActionModel globalActionModel = getGlobalActionModel(action);
		if (returnModel == null && globalActionModel != null) {

			Map<String, String> globalErros = null;
			if (globalActionModel != null)
				globalErros = globalActionModel.getErrorMap();
			// Restarts from the thrown class, because the first walk changed exClass.
			exClass = e.getClass();

			for (;;) {
				returnName = globalErros.get(exClass.getName());

				if (LNullUtils.notNone(returnName)) {
					returnModel = globalActionModel.getReturnModel(returnName);
					break;
				}
				if (exClass.equals((new Throwable()).getClass())) {
					break;
				}
				exClass = exClass.getSuperclass();
			}
		}

		if (returnModel == null) {
			devon.core.exception.LExceptionPitcher.throwDevonException("FRM_NAV_012",
					new String[] { e.getClass().getName(), action }, LNavigationMapper.class,
					"getErrorReturn(String action, Throwable e)");
		}

		String url = returnModel.getUrl();
		String handler = returnModel.getHandler();

		// Only these alert handlers receive the exception message, and the check uses the handler
		// name, not the resolved class.
		if ("alertAndBack".equals(handler) || "alertAndGoUrl".equals(handler) || "alertAndPost".equals(handler)) {
			LMessageParameter.setMessageParameter(e.getMessage());
		}

		String handlerClass = getReturnHandlerClass(handler, action, url);

		if (contentNegotiation && needReplaceSimpleHtmlHandler(handlerClass, acceptType)) {
			// 기본 컨텐트 타입 핸들러를 simpleHtmlHandler로 대체한다
			handlerClass = getHandlerClass("simpleHtml", LSimpleHtmlHandler.class.getName());
		}

		String[] result = new String[] { url, handlerClass };

		return result;
	}

	/**
	 * 현재 action에 대한 interceptor 클래스명 목록을 가져온다.
	 * 
	 * @param action Action key for error
	 * @return interceptor 클래스명(full path) 목록
	 * @throws DevonException
	 */
	public static List<String> getInterceptors(String action) throws DevonException {
		// Each entry may be a stack name or a single interceptor name, and both are flattened in
		// order.
		List<String> interceptors = getInterceptorList(action);
		List<String> result = new ArrayList<String>();

		for (int i = 0; i < interceptors.size(); i++) {
			String stackName = interceptors.get(i);
			List<String> classes = getInterceptorClasses(stackName);
			result.addAll(classes);
		}

		// With no interceptors configured, this fixed order is used: file upload, then converter,
		// then command.
		if (result.size() == 0) {
			result.add(LFileUploadInterceptor.class.getName());
			result.add(LConverterInterceptor.class.getName());
			result.add(LCommandInterceptor.class.getName());
		}

		return result;
	}

	/**
	 * 현재 action에 대한 HandlerStack에 속한 핸들러에 대한 파라미터들을 entry 갯수만큼 반환한다.
	 * 
	 * @param action Action key for error
	 * @return HandlerStackModel객체 각 entry의 핸들러에 설정된 파라미터 값들.
	 * @throws DevonException
	 */
	public static List<Map<String, String>> getInterceptorsParams(String action) throws DevonException {
		List<String> interceptors = getInterceptorList(action);
		List<Map<String, String>> result = new ArrayList<Map<String, String>>();

		for (int i = 0; i < interceptors.size(); i++) {
			String stackName = interceptors.get(i);
			List<Map<String, String>> classes = getInterceptorParams(stackName);
			result.addAll(classes);
		}

		// The three empty maps keep this list the same length as getInterceptors, so params line
		// up with classes by index.
		if (result.size() == 0) {
			result.add(new HashMap<String, String>());
			result.add(new HashMap<String, String>());
			result.add(new HashMap<String, String>());

		}

		return result;
	}

	private static List<String> getInterceptorList(String action) throws DevonException {
		List<String> interceptors = getActionModel(action).getInterceptors();

		// The global interceptors are used only when the action declares none.
		if (interceptors.size() == 0) {
			LActionModel global = getGlobalActionModel(action);
			if (global != null) {
				interceptors = getGlobalActionModel(action).getInterceptors();
			}
		}

		return interceptors;
	}

	private static LActionModel getActionModel(String action) throws DevonException {
		LNavigation navigation = LNavigation.getInstance();
		String actionName = getActionName(action);
		String mapName = getMapName(action);
		LActionModel actionModel = navigation.get(mapName, actionName);
		return actionModel;
	}

	private static LActionModel getGlobalActionModel(String action) throws DevonException {
		LNavigation navigation = LNavigation.getInstance();
		String actionSpec = getActionSpec(action);
		LActionModel actionModel = navigation.getGlobal(actionSpec);
		return actionModel;
	}

	private static List<String> getInterceptorClasses(String refName) throws DevonException {
		if (LNullUtils.isNone(refName)) {
			return new ArrayList<String>();
		}

		Map<String, LInterceptorStackModel> map = LNavigation.getInstance().getInterceptorStack();
		LConfiguration conf = LConfiguration.getInstance();

		LInterceptorStackModel model = map.get(refName);
		List<String> names;

		if (model != null) {
			// The expansion is done once per stack and stored on the shared model through
			// setInterceptors.
			if (!model.isMade()) {
				makeInterceptor(map, refName);
			}

			// A name that is not a stack is treated as a single interceptor.
			names = model.getInterceptors();
		} else {
			List<String> tmp = new ArrayList<String>();
			tmp.add(refName);
			names = tmp;
		}

		List<String> classes = new ArrayList<String>();

		for (int i = 0; i < names.size(); i++) {
			String clazz = conf.get("/devon/framework/front/interceptors/interceptor<" + names.get(i) + ">");

			// Every name must map to an interceptor class, or FRM_NAV_021 is thrown.
			if (LNullUtils.isNone(clazz)) {
				devon.core.exception.LExceptionPitcher.throwDevonException("FRM_NAV_021", new String[] { names.get(i) },
						LNavigationMapper.class, "getInterceptorClasses(String refName)");
			}

			classes.add(clazz);
		}

		return classes;
	}

	private static List<Map<String, String>> getInterceptorParams(String refName) throws DevonException {
		if (LNullUtils.isNone(refName))
			return new ArrayList<Map<String, String>>();

		Map<String, LInterceptorStackModel> map = LNavigation.getInstance().getInterceptorStack();

		LInterceptorStackModel model = map.get(refName);
		List<Map<String, String>> result;

		if (model != null) {
			if (model.isMade() == false) {
				makeInterceptor(map, refName);
			}

			result = model.getInterceptorParams();

		} else {
			List<Map<String, String>> tmp = new ArrayList<Map<String, String>>();
			tmp.add(new HashMap<String, String>());
			result = tmp;
		}

		return result;
	}

	/**
	 * Nested stack references are expanded in place, keeping order and the parallel params list.
	 * For example, with A = [x, B, y] and B = [p, q], A becomes [x, p, q, y]. Stack references
	 * must not form a cycle, or this loop never ends.
	 */
	private static void makeInterceptor(Map<String, LInterceptorStackModel> map, String stackName) throws DevonException {
		LInterceptorStackModel model = map.get(stackName);
		Set<String> stacks = map.keySet();
		List<String> result = new ArrayList<String>();
		List<Map<String, String>> paramResult = new ArrayList<Map<String, String>>();

		result.addAll(model.getInterceptorRefs());
		paramResult.addAll(model.getInterceptorRefParams());

		for (;;) {
			List<String> temp = new ArrayList<String>();
			temp.addAll(result);
			temp.retainAll(stacks);

			if (temp.size() == 0)
				break;

			for (int i = 0; i < temp.size(); i++) {
				String value = temp.get(i);

				List<String> sub = map.get(value).getInterceptorRefs();
				List<Map<String, String>> paramSub = map.get(value).getInterceptorRefParams();

				int index = result.indexOf(value);
				result.remove(index);
				result.addAll(index, sub);

				// The params list must stay index-aligned with result, so each ref needs exactly
				// one params entry.
				paramResult.remove(index);
				paramResult.addAll(index, paramSub);
			}
		}

		model.setInterceptors(result, paramResult);
	}

	/**
	 * 현재 action에 대한 값을 navigation 정의 파일과 엮어서 찾는다.
	 * 
	 * @param action action key for error
	 * @return 메소드 속성값
	 * @throws DevonException
	 */
	public static String getAttribute(String action) throws DevonException {
		LActionModel actionModel = getActionModel(action);
		String attribute = actionModel.getAttribute();
		return attribute;
	}

	private static String[] getNullUrlHandlerList() throws DevonException {
		// The value is a comma-separated list with spaces removed, and it defaults to "null". For
		// example, " json , xml" becomes ["json", "xml"].
		String nullHandlerList = LConfiguration.getInstance().getString("/devon/framework/front/navigation-null-handlers", "null");

		return nullHandlerList.replaceAll(" ", "").split(",");
	}

	/**
	 * action Spec에 대해 navigation 정의 파일과 연관지어 key에 
	 * 해당하는 사용자 정의된 값을 찾는다.
	 * 
	 * @param action action key for error
	 * @param key 사용자 정의된 값
	 * @return key에 해당하는 사용자 정의된 값
	 * @throws DevonException
	 */
	public static String getUserDefinedValue(String action, String key) throws DevonException {
		LActionModel actionModel = getActionModel(action);
		return actionModel.getUserDefinedValue(key);
	}

	public static String getNavigationType() {
		return getString("raltevan.LActionContext.NavigationType");

	}

	private static boolean getContentNegotiation() {
		// Not set yet (navigation info failed before it) counts as off.
		Boolean contentNegotiation = (Boolean) LActionContext.get("raltevan.LActionContext.ContentNegotiation");
		return Boolean.TRUE.equals(contentNegotiation);
	}
}
