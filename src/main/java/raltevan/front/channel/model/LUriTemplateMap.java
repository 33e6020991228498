package raltevan.front.channel.model;

import devon.core.collection.LMultiData;
import devon.core.exception.DevonException;
import devon.core.exception.LExceptionPitcher;
import devon.core.util.LNullUtils;
import devon.core.util.LUrlDecoder;

import raltevan.front.channel.handler.LReturnHandlerUtil;
import raltevan.front.util.LRestUtility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Queue;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * RESTFul uri template
 *
 */
public class LUriTemplateMap {

	protected static final String DEVON_PATH_PARAM = "DEVON_PATH_PARAM";

	private final Map<String, LUriTemplateModel> uriTemplateMap = new HashMap<String, LUriTemplateModel>();

	/**
	 * Templates are grouped by their count of '/'-separated pieces. A lookup only searches the
	 * group with the request's count.
	 */
	private final Map<Integer, Queue<LUriTemplateModel>> uriPriorityMap = new HashMap<Integer, Queue<LUriTemplateModel>>();

	/**
	 * 메소드를 붙인 단순화된 uri 와 등록 위치. 중복 검사에 쓴다.
	 */
	private final Map<String, String> simplePathParamUriMap = new HashMap<String, String>();

	private String navigationSpec = null;

	public LUriTemplateMap() {
	}

	public LUriTemplateMap(String navigationSpec) {
		this();
		this.navigationSpec = navigationSpec;
	}

	public String getNavigationSpec() {
		return this.navigationSpec;
	}

	public void setNavigationSpec(String navigationSpec) {
		this.navigationSpec = navigationSpec;
	}

	/**
	 * uri template 을 등록한다.
	 *
	 * @param uri uri
	 * @param method method
	 * @param location 소스 위치 파악을 위해서 필요.
	 */
	public void add(String uri, String method, String location) throws DevonException {

		// Only one trailing '/' is dropped, so "/a/b/" and "/a/b" are registered as the same
		// template.
		uri = removeEndSlash(uri);

		if (LNullUtils.isNone(method)) {
			LExceptionPitcher.throwDevonException(
					"FRM_NAV_032", new String[]{location}, getClass(), "add(String uri, String method, String location)"
			);
		}

		// The duplicate key ignores variable names, so GET "/u/{id}" and GET "/u/{no}" collide.
		// The same URI with a different method does not.
		String simplePathParamUri = getSimplePathParamUriWithMethod(uri, method);

		// 중복 네비게이션 로딩은 에러 발생. getSimplePathParamUri 참조
		checkDuplicationBySimplePathParamUri(simplePathParamUri, uri, location);

		simplePathParamUriMap.put(simplePathParamUri, location);

		LUriTemplateModel uriModel = uriTemplateMap.get(uri);

		if (uriModel == null) {

			// 1. uri 추가
			uriModel = new LUriTemplateModel(uri);
			uriModel.addMethod(method);
			uriTemplateMap.put(uri, uriModel);

			// 2. 우선순위 큐 처리
			int priorityKey = getPriorityKey(uri);
			Queue<LUriTemplateModel> uriPriorityQueue = uriPriorityMap.get(priorityKey);

			if (uriPriorityQueue == null) {
				uriPriorityQueue = new PriorityQueue<LUriTemplateModel>();
				uriPriorityMap.put(priorityKey, uriPriorityQueue);
			}

			uriPriorityQueue.add(uriModel);

		} else {// 이미 uri 가 등록된 경우
			// A known URI gets the extra method added to its existing model. The priority queue
			// already holds that model.
			List<String> methodList = uriModel.getMethodList();
			methodList.add(method);
		}
	}

	public LUriTemplateModel get(String uri) {

		uri = removeEndSlash(uri);

		return uriTemplateMap.get(uri);
	}

	public void remove(String uri, String method) throws DevonException {

		uri = removeEndSlash(uri);

		// The uri must already be registered, otherwise uriModel is null here.
		LUriTemplateModel uriModel = uriTemplateMap.get(uri);
		List<String> methodList = uriModel.getMethodList();
		methodList.remove(method);
		// 데이터 빈껍데기 삭제
		if (methodList.isEmpty()) {
			uriTemplateMap.remove(uri);

			// 우선순위 모델에서도 제거
			uriPriorityMap.get(getPriorityKey(uri)).remove(uriModel);

			uriModel = null;
		}

		// The duplicate key is removed even when other methods stay registered, so this method can
		// be added again.
		simplePathParamUriMap.remove(getSimplePathParamUriWithMethod(uri, method));
	}

	/**
	 * for development mode
	 */
	public void checkDuplication(String uri, String method, String location) throws DevonException {

		uri = removeEndSlash(uri);

		String simplePathParamUri = getSimplePathParamUriWithMethod(uri, method);

		checkDuplicationBySimplePathParamUri(simplePathParamUri, uri, location);
	}

	private void checkDuplicationBySimplePathParamUri(String simplePathParamUri, String uri, String location) throws DevonException {

		if (this.simplePathParamUriMap.containsKey(simplePathParamUri)) {
			LExceptionPitcher.throwDevonException(
					"FRM_NAV_036",
					new String[]{uri, navigationSpec, location, simplePathParamUriMap.get(simplePathParamUri)},
					getClass(),
					"duplicateCheck(String qName, String key)"
			);
		}
	}

	/**
	 * '/' 로 나눈 조각 수를 우선순위 키로 쓴다.
	 *
	 * @param uri
	 * @return 우선순위
	 */
	protected int getPriorityKey(String uri) {
		// Example: "/a/b".split("/") gives ["", "a", "b"], so the key is 3. String.split drops
		// trailing empty pieces.
		return uri.split("/").length;
	}

	/**
	 * uri 의 '{...}' 변수를 모두 DEVON_PATH_PARAM 으로 바꾼다.
	 * <p>
	 * 변수 이름만 다른 uri 를 같은 것으로 보아 중복 검사를 하기 위해서 쓴다. '{' 와 '}' 의 짝이 맞지 않으면 예외를 던진다.
	 *
	 * @param uri
	 * @return simple 어법으로 표현한 uri
	 */
	private static String getSimplePathParamUri(String uri) throws DevonException {

		// Example: "/u/{id}/p/{pid}" becomes "/u/DEVON_PATH_PARAM/p/DEVON_PATH_PARAM", with one
		// variable replaced per recursive call.
		String simplePathParamUri = "";

		int startLocation = uri.indexOf("{");

		// '{' 이 포함?
		if (startLocation > -1) { // 위치 0 에 있을수도 있으므로 -1로 체크

			// This finds the first '}' in the whole string. A second '{' before it means the
			// braces are nested or unbalanced.
			int endLocation = uri.indexOf("}");

			if (endLocation > -1) {

				int nextStartLocation = uri.indexOf("{", startLocation + 1);

				// '}' 보다 앞에 다음 '{' 이 있으면 잘못된 형식
				if (endLocation < startLocation || (nextStartLocation > -1 && nextStartLocation < endLocation)) {

					LExceptionPitcher.throwDevonException(
							"FRM_NAV_033", new String[]{uri}, LRestUtility.class, "getSimplePathParamUri(String uri)"
					);

				} else {

					// 첫 번째 변수를 치환
					simplePathParamUri = uri.substring(0, startLocation) + DEVON_PATH_PARAM + uri.substring(endLocation + 1, uri.length());

					// 나머지 변수 반복 처리
					simplePathParamUri = getSimplePathParamUri(simplePathParamUri);
				}

			} else {
				// A '{' that has no '}' anywhere after it also throws FRM_NAV_033.
				LExceptionPitcher.throwDevonException(
						"FRM_NAV_033", new String[]{uri}, LRestUtility.class, "getSimplePathParamUri(String uri)"
				);
			}

		} else { // '{' 이 미포함

			simplePathParamUri = uri;
		}

		return simplePathParamUri;
	}

	private static String getSimplePathParamUriWithMethod(String uri, String method) throws DevonException {
		return LRestUtility.getUriWithMethod(getSimplePathParamUri(uri), method);
	}

	public Object[] findUriTemplate(String requestPath, String method) throws DevonException {

		requestPath = removeEndSlash(requestPath);

		Queue<LUriTemplateModel> uriPriorityQueue = getPriorityQueue(requestPath);

		if (uriPriorityQueue == null) {
			LExceptionPitcher.throwDevonException(
					"FRM_NAV_038", new String[]{requestPath, method}, LUriTemplateMap.class, "findUriTemplate(String requestPath, String method)"
			);
		}

		LMultiData pathParam = new LMultiData();
		// Each "{name}" becomes "([^/]+)", so a variable matches exactly one non-empty segment.
		// The rest of the template is used as a regex unchanged.
		Pattern templatePattern = Pattern.compile("\\{([^/]+)\\}");
		String resultTemplate = null;
		// A PriorityQueue's iterator is in no particular order, so the templates are sorted first.
		List<LUriTemplateModel> orderedTemplates = new ArrayList<LUriTemplateModel>(uriPriorityQueue);
		Collections.sort(orderedTemplates);
		Iterator<LUriTemplateModel> iterator = orderedTemplates.iterator();

		while (iterator.hasNext()) {

			LUriTemplateModel model = iterator.next();
			String uriTemplate = model.getUriTemplate();

			// 변수가 있는 경우
			Matcher templateMatcher = templatePattern.matcher(uriTemplate);
			if (templateMatcher.find()) {
				List<String> variableList = new ArrayList<String>();
				StringBuffer strBuffer = new StringBuffer();
				do {
					variableList.add(templateMatcher.group(1));
					templateMatcher.appendReplacement(strBuffer, "([^/]+)");
				} while (templateMatcher.find());
				templateMatcher.appendTail(strBuffer);

				Pattern variablePattern = Pattern.compile(strBuffer.toString());
				Matcher variableMatcher = variablePattern.matcher(requestPath);

				// The request method is upper-cased before the check, so methods must be
				// registered in upper case to match.
				if (variableMatcher.matches() && model.getMethodList().contains(method.toUpperCase())) {
					pathParam = makePathParamData(variableMatcher, variableList);
					resultTemplate = uriTemplate;
				}
				// 변수가 없는 경우
			} else {
				if (uriTemplate.equals(requestPath) && model.getMethodList().contains(method.toUpperCase())) {
					resultTemplate = uriTemplate;
				}
			}

			// The first template in priority order (most literal first) that matches both path and
			// method wins.
			if (resultTemplate != null) {
				break;
			}
		}

		if (resultTemplate == null) {
			LExceptionPitcher.throwDevonException(
					"FRM_NAV_038", new String[]{requestPath, method}, LUriTemplateMap.class, "findUriTemplate(String requestPath, String method)"
			);
		}

		// The result is [0] the matched template string and [1] the path parameters, which is
		// empty when the template has no variables.
		Object[] result = new Object[2];
		result[0] = resultTemplate;
		result[1] = pathParam;

		return result;
	}

	/**
	 * uri 로 우선순위 큐를 추출한다.
	 *
	 * @param uri uri
	 * @return 해당 하는 uri 가 참조하는 우선순위 큐를 리턴한다.
	 */
	public Queue<LUriTemplateModel> getPriorityQueue(String uri) {
		return uriPriorityMap.get(getPriorityKey(uri));
	}

	/**
	 * 마지막에 '/' 가 있으면 remove 한다.
	 *
	 * @param source soruce
	 * @return 마지막 '/' 하나를 제거한 값
	 */
	private String removeEndSlash(String source) {
		if (source.endsWith("/")) {
			source = source.substring(0, source.length() - 1);
		}

		return source;
	}

	/**
	 * 매칭된 변수 이름과 값을 디코딩하여 LMultiData 로 만든다.
	 */
	private LMultiData makePathParamData(Matcher matcher, List<String> keyList) {
		LMultiData pathParam = new LMultiData();

		String encodingType = LReturnHandlerUtil.getEncodingType(this.navigationSpec);

		int varLength = matcher.groupCount();
		for (int inx = 0; inx < varLength; inx++) {
			// Variable names and values are both URL-decoded with the encoding configured for
			// navigationSpec.
			String key = LUrlDecoder.decode(keyList.get(inx), encodingType);
			String value = LUrlDecoder.decode(matcher.group(inx + 1), encodingType);
			pathParam.addString(key, value);
		}
		return pathParam;
	}
}
