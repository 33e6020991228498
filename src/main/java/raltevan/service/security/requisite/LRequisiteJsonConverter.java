package raltevan.service.security.requisite;

import devon.core.collection.LData;
import devon.core.collection.LDataProtocol;
import devon.core.collection.LMultiData;
import devon.core.collection.LPagingData;
import devon.core.exception.DevonException;
import devon.core.exception.LExceptionPitcher;
import devon.core.util.converter.LJsonMessageConverter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import requisite.RequisiteUtility;
import requisite.core.Requisite;
import requisite.exception.RuleValidationException;

/**
 * json문자열을  LData로 만들어 주는 json 문자열 변환 컨버터 클래스 이다.
 * requiste utility의 validate 함수를 활용하여 Validation을 실행한다.
 *
 *	지원되는 Rule파일의 형태는 아래와 같다.
 *	
 *	<Rule id="jsonString">
	<data name="header">
		<data name="outputFormat1" type="String" length="10" nullable="true" eregex="(JSON).*"/> 
		<data name="outputFormat1" type="String" length="10" nullable="true" eregex="(JSON).*"/>		
		<!-- json의 전문 header 정보를 validation 한다. -->
	</data>
	<data name="body">
		<data name="name" type="String" length="60" nullable="true" />
		<data name="keyHolderKey" type="String" length="10" nullable="true" />
		<data name="tellerId" type="String" length="12" nullable="true" />
		<data name="tellerKey" type="String" length="30" nullable="true" />
		<data name="roleId" type="String" length="20" nullable="true" />
		<data name="versionNumber" type="String" length="20" nullable="true" />
		<data name="adminLogYn" type="String" length="1" nullable="true" eregex = "(Y|N).*"/>
		
		<!-- json의 전문 body 정보를 validation 한다. -->
		<data name="item" type="List" ref="json.sub" is="array" />
		
	</data>
</Rule>

<Rule id="json.sub" 
	<data name="name" type="String" ref="intObjectArray" is="array" length="10"/>
	<!-- json 문자열 배열(array)에 대한 validation을 한다. 
	 rule명 intObjectArray 에는 해당 배열에 대응하는 validation 정보가 있다. -->
	 <data name="name" type="String" ref="strObjectArray" is="array" length="45"/>
	 <!-- json 문자열 배열(array)에 대한 validation을 한다. 
	 rule명 strObjectArray 에는 해당 배열에 대응하는 validation 정보가 있다. -->
	 <data name="name" type="String" ref="intObjectArrayType" is="array" length="45"/>
	 <!-- json 문자열 배열(array)에 대한 validation을 한다. 
	 rule명 intObjectArrayType 에는 해당 배열에 대응하는 validation 정보가 있다. -->
</Rule>

<Rule id="intObjectArray">
	<data name="" type="Integer" length="5" />
	<data name="" type="Integer" length="5" />
	<data name="" type="Integer" length="5" />
</Rule>

<Rule id="strObjectArray">
	<data name="" type="String" length="5" />
	<data name="" type="String" length="5" />
	<data name="" type="String" length="5" />
</Rule>

<Rule id="intObjectArrayType">
	<data name="" type="Integer" length="5" />
	<data name="" type="String" length="5" />
	<data name="" type="Integer" length="5" />
</Rule>

 * 
 * 해당 객체는 json ->LData parsing시 장표별  validation을 목적으로 한다.
 * 
 * servlet 환경과 독립적인 객체를 생성하고 싶다면, 
 * ruleId, method 정보를 생성자를 통해 초기화 필요하다.
 * 
 * ○ List 는 ArrayList<Object> 형태로 변환되어 리턴된다.
 * 
 * ○ 에러 코드
 * 		COR_UTL_033 - convertToLData
 * 		COR_UTL_034 - convertToLMultiData
 * 		COR_UTL_031 - convertToLDataProtocol
 * 		COR_UTL_064 - convertToLDataProtocol
 * 		COR_UTL_035 - convertToObjectArray
 * 		COR_UTL_036 - convertToLData
 * 		COR_UTL_037 - convertToLMultiData, convertToList
 * 
 * <pre> 
 * 
 * @see requisite.core.Requisite
 * @see requisite.RequisiteUtility
 * @see org.json.JSONArray
 * @see org.json.JSONException
 * @see org.json.JSONObject
 * </pre> 
 * 
 **/

public class LRequisiteJsonConverter {
	/**
	 * Member that holds the payload in header mode. Other members beside it are not converted.
	 */
	private static final String BODY_NAME = "body";
	private static final String DEVON_PAGING_DATA = "devonPagingData";

	private final String ruleId;
	private String method = null;

	/**
	 * Slash-separated path passed to the validator. It is "" at the root, and for
	 * {"a":{"b":{"c":"x"}}} the key c is validated with parent "/a/b".
	 */
	private String parent = "";
	private final String parentDelimiter = "/";
	/**
	 * Validation failures accumulate here and are cleared when thrown, so they gather for one
	 * conversion only.
	 */
	private RuleValidationException exception = null;

	/**
	 * ruleId 정보를 LRequisiteUtility 를 통해 가져온다.
	 * method 정보는 설정되지 않는다.
	 */
	public LRequisiteJsonConverter() {
		// method stays null with this constructor and with the single-argument one.
		ruleId = LRequisiteUtility.getRuleId();
	}

	/**
	 * servlet 환경과 독립적인 객체를 생성하고 싶다면, 
	 * ruleId, method 정보를 생성자를 통해 초기화 필요하다. 
	 * (객체 생성시, 초기화 메소드 호출 - LRequisiteJsonConverter(String ruleId, String method) )
	 * 
	 * 	 public class LJsonMessageService {
	 *
	 *	public LData sayHi(LData param) throws LException {
	 *		String jsonStr = param.toJSONString();
	 *		
	 *			LRequisiteJsonConverter mc = new LRequisiteJsonConverter("req-01", "sayHi_01");
	 *			LData home = mc.convertToLData(jsonStr);
	 *
	 *		return home;
	 *	}
	 * }
	 * 
	 * @param ruleId Validation Rule ID
	 *
	 */
	public LRequisiteJsonConverter(String ruleId) {
		this.ruleId = ruleId;
	}

	public LRequisiteJsonConverter(String ruleId, String method) {
		this.ruleId = ruleId;
		this.method = method;
	}

	/**
	 * json 문자열을 LData 로 변환한다.
	 * json data를 facade service layer에 Parameter로 사용할 경우 format이 HEADER+Body 형태인 경우 호출
	 * @param jsonStr, 전문의 json 문자열 
	 * @return LData
	 */
	@SuppressWarnings("unchecked")
	public LData convertToLDataWithHeader(String jsonStr) throws DevonException {
		return (LData) convertToLData(jsonStr, true);
	}

	/**
	 * json문자열을  LData로 변환
	 * @param jsonStr
	 * @return LData 
	 */
	@SuppressWarnings("unchecked")
	public LData convertToLData(String jsonStr) throws DevonException {
		return (LData) convertToLData(jsonStr, false);
	}
	
	/**
	 * json문자열을  LData로 만들어 주는 json  문자열 변환 컨버터 함수
	 * 해당 함수에는 최고루트의 json관련 parsing, validation, exception 핸들링을 담당한다.
	 * 실제 Recusive call 부분은 해당 클래스에서는 convertToLData(JSONObject jsonObject)을 사용한다.
	 * @param jsonStr, 전문의 json 문자열 
	 * @param isWithHeader, 전문이 json data를 facade service layer에 Parameter로 사용할 경우 isWithHeader=true, jsonStr 이 header+body 형태이면 true한다.
	 * @return LData
	 * @throws DevonException 
	 */
	private LData convertToLData(String jsonStr, boolean isWithHeader) throws DevonException {
		LData result = null;
		try {
			// Null or empty input yields an empty LData without validation.
			if (jsonStr == null || jsonStr.length() == 0) {
				result = new LData();
			} else {
			    JSONObject jsonObject = new JSONObject(jsonStr);
			    if (isWithHeader) {
			    	// A missing "body" raises JSONException, reported as COR_UTL_033. Header
			    	// members are neither converted nor validated.
			    	jsonObject = (JSONObject)jsonObject.get(BODY_NAME);
			    }
			    result = convertToLData(jsonObject);
			}
		} catch(JSONException e) {
			LExceptionPitcher.throwDevonException("COR_UTL_033", LJsonMessageConverter.class, "convertToLData(String jsonStr, boolean isWithHeader)", e);
		}
		// Runs only after the whole tree is converted, so the thrown exception carries every
		// violation merged by checkData.
		checkException();
		return result;
	}

	/**
	 * json문자열을  LMultiData로 만들어 주는 json 문자열 변환 컨버터 함수
	 * json data를 facade service layer에 Parameter로 사용할 경우 format이 HEADER+Body 형태인 경우 호출
	 * @param jsonStr, 전문의 json 문자열 
	 * @return LMultiData
	 * @throws DevonException 
	 */
	public LMultiData convertToLMultiDataWithHeader(String jsonStr) throws DevonException {
		return convertToLMultiData(jsonStr, true);
	}

	/**
	 * json문자열을  LMultiData로 변환
	 * @param jsonStr
	 * @return LMultiData 
	 */
	public LMultiData convertToLMultiData(String jsonStr) throws DevonException {
		return convertToLMultiData(jsonStr, false);
	}
	
	/**
	 * json 문자열을 LMultiData로 만들어 주는 json 문자열 변환 컨버터 함수
	 * @param jsonStr, 전문의 json 문자열 
	 * @param isWithHeader, 전문이 json data를 facade service layer에 Parameter로 사용할 경우 isWithHeader=true, jsonStr 이 header+body 형태이면 true한다.
	 * @return LMultiData
	 * @throws DevonException 
	 */
	private LMultiData convertToLMultiData(String jsonStr, boolean isWithHeader) throws DevonException {
		LMultiData result = null;
		try {
			if (jsonStr == null || jsonStr.length() == 0) {
				result = new LMultiData();
			} else {
			    // In header mode the body must be an array. Otherwise the string itself must be
			    // one.
			    JSONArray jsonArray = (isWithHeader ? (JSONArray)new JSONObject(jsonStr).get(BODY_NAME) : new JSONArray(jsonStr));
			    result = convertToLMultiData(jsonArray);
			}
		} catch(JSONException e) {
			LExceptionPitcher.throwDevonException("COR_UTL_034", LJsonMessageConverter.class, "convertToLMultiData(String jsonStr, boolean isWithHeader)", e);
		}
		checkException();
		return result;
	}

	/**
	 * json 문자열을 LDataProtocol로 변환한다.
	 * json data를 facade service layer에 Parameter로 사용할 경우 format이 HEADER+Body 형태인 경우 호출
	 * BODY가 json object 이면 LData, json array 이면 LMultiData 로 변환한다.
	 * @param jsonStr, 전문의 json 문자열 
	 * @return LDataProtocol
	 * @throws DevonException 
	 */
	public LDataProtocol convertToLDataProtocolWithHeader(String jsonStr) throws DevonException {
		return convertToLDataProtocol(jsonStr, true);
	}

	/**
	 * json문자열을  LDataProtocol로 변환
	 * json문자열의 시작 문자를 이용해 변환한다[{.. :: LData, [{.. :: LMultiData] 
	 * @param jsonStr
	 * @return LDataProtocol
	 * @throws DevonException 
	 */
	public LDataProtocol convertToLDataProtocol(String jsonStr) throws DevonException {
		return convertToLDataProtocol(jsonStr, false);
	}
	
	/**
	 * json문자열을  LDataProtocol로 만들어 주는 json 문자열 변환 컨버터 함수
	 * HEADER+Body 형태인 경우 BODY의 타입으로, 그 외에는 
	 * Json문자열의 시작기준으로 전문의 형태를 filtering한다.
	 * 해당 jsonStr의 시작이 { 인 경우 LData, [ 인 경우 LMultiData로 전문이 해석된다. 
	 * 
	 * @param jsonStr, 전문의 json 문자열 
	 * @param isWithHeader, 전문이 json data를 facade service layer에 Parameter로 사용할 경우 isWithHeader=true, jsonStr 이 header+body 형태이면 true한다.
	 * @return LDataProtocol
	 * @throws DevonException 
	 */
	private LDataProtocol convertToLDataProtocol(String jsonStr, boolean isWithHeader)  throws DevonException {
		LDataProtocol result = null;
		try {
			// Empty input gives an LData, not an LMultiData.
			if (jsonStr == null || jsonStr.length() == 0) {
				result = new LData();
			} else {
				if (isWithHeader) {
			        JSONObject jsonObject = new JSONObject(jsonStr);
			        Object bodyObject = jsonObject.get(BODY_NAME);
			        // In header mode the body's JSON type decides, not the first character of the
			        // text.
			        if (bodyObject instanceof JSONObject) {
			        	result = convertToLData((JSONObject)bodyObject);
			        } else if (bodyObject instanceof JSONArray) {
			        	result = convertToLMultiData((JSONArray)bodyObject);
			        } else {
						LExceptionPitcher.throwDevonException("COR_UTL_031", LJsonMessageConverter.class, "convertToLDataProtocol(String jsonStr, boolean isWithHeader)");
			        }
				} else {
					// Only the first character decides, so leading whitespace leads to
					// COR_UTL_031.
					if (jsonStr.startsWith("{")) {
						result = convertToLData(new JSONObject(jsonStr));
					} else if (jsonStr.startsWith("[")) {
						result = convertToLMultiData(new JSONArray(jsonStr));
					} else {
						LExceptionPitcher.throwDevonException("COR_UTL_031", LJsonMessageConverter.class, "convertToLDataProtocol(String jsonStr, boolean isWithHeader)");
					}
				}
			}
		} catch(JSONException e) {
			LExceptionPitcher.throwDevonException("COR_UTL_064", LJsonMessageConverter.class, "convertToLDataProtocol(String jsonStr, boolean isWithHeader)", e);
		}
		checkException();
		return result;
	} 

	/**
	 * json 문자열을 Object[] 로 변환한다.
	 * json data를 facade service layer에 Parameter로 사용할 경우 format이 HEADER+Body 형태인 경우 호출
	 * @param jsonStr, 전문의 json 문자열 
	 * @return Object[]
	 * @throws DevonException 
	 */
	public Object[] convertToObjectArrayWithHeader(String jsonStr) throws DevonException {
		return convertToObjectArray(jsonStr, true);
	}

	/**
	 * json 문자열을 Object[] 로 변환
	 * @param jsonStr
	 * @return Object[]
	 * @throws DevonException 
	 */
	public Object[] convertToObjectArray(String jsonStr) throws DevonException {
		return convertToObjectArray(jsonStr, false);
	}
	
	/**
	 * 전문이 json data를 facade service layer에 Parameter로 사용할 경우, json포멧 Object[] 형태로 만들기 위한 함수
	 * jsonStr이 array 형태이면 LMultiData 하나를 가진 Object[] 로 변환된다.
	 * jsonStr이 object 형태이고 첫 키값의 원소가 JSONObject, JSONArray 이면 키값마다 LData 또는 LMultiData 로 변환되고,
	 * 그 외에는 jsonStr 전체를 하나의 LData 로 감싼다.
	 * 
	 * @param jsonStr, 전문의 json 문자열
	 * @param isWithHeader 전문이 header+body json data를 facade service layer에 Parameter로 사용할 경우 isWithHeader=true 사용.
	 * @return Object[]
	 * @throws DevonException 
	 */
	private Object[] convertToObjectArray(String jsonStr, boolean isWithHeader) throws DevonException {
		Object[] objectArray = null;
		try {
			if (jsonStr == null || jsonStr.length() == 0) {
				objectArray = new Object[0];
			} else {
		    	// A top-level array becomes one LMultiData even in header mode, where no body is
		    	// looked up.
		    	if (jsonStr.startsWith("[")) {
					JSONArray jsonArray = new JSONArray(jsonStr);
					LMultiData mData = convertToLMultiData(jsonArray);
					objectArray = new Object[] { mData };
		    	} else {
		        	JSONObject jsonObject = new JSONObject(jsonStr);
		        	if (isWithHeader) {
		        		jsonObject = (JSONObject)jsonObject.get(BODY_NAME);
		        	}
		        	// getNames follows the JSONObject's key order, which need not match the text.
		        	// The "first key" is therefore not necessarily the first one written.
		        	String[] keyArray = JSONObject.getNames(jsonObject);
		        	Object obj = keyArray == null ? null : jsonObject.get(keyArray[0]);

					final String previousParent = parent;
		        	// object 전문의 첫 키값의 원소가 JSONArray, JSONObject 인 경우
		        	// 키값만큼 객체를 만들어서 진행
		        	if (obj instanceof JSONObject || obj instanceof JSONArray) {
			        	// When the first value is nested, each value is converted separately under
			        	// the path "/key". For example, {"a":{..},"b":[..]} gives [LData,
			        	// LMultiData] for the paths "/a" and "/b".
			        	final int keyLength = keyArray.length;
			        	objectArray = new Object[keyLength];
			        	for (int inx = 0; inx < keyLength; inx++) {
			        		Object eachObject = jsonObject.get(keyArray[inx]);
							final String parent = this.parent;
							this.parent = new StringBuilder().append(parent)
											.append(parentDelimiter).append(keyArray[inx])
											.toString();
		    				if (eachObject instanceof JSONArray) {
		    					objectArray[inx] = convertToLMultiData((JSONArray)eachObject);
		    				} else {
		    					objectArray[inx] = convertToLData(jsonObject.getJSONObject(keyArray[inx]));
		    				}
							// Restoring previousParent keeps each key's path from leaking into the
							// next key.
							this.parent = previousParent;
		        		}
		        	} else {
		        		// object 전문의 첫 키값의 원소가 JSONArray, JSONObject 가 아닌 경우
		        		// 첫 키값을 경로로 하여 전체를 LData 하나로 변환하고 객체 사이즈는 1로 설정한다.
						final String parent = this.parent;
						// Here the whole object becomes one LData, and all its top-level strings
						// are validated under "/" plus the first key. For example,
						// {"id":"1","name":"x"} uses "/id".
						this.parent = new StringBuilder().append(parent)
										.append(parentDelimiter).append(keyArray == null ? "" : keyArray[0])
										.toString();
						LData data = convertToLData(jsonObject);
						objectArray = new Object[] { data };
						this.parent = previousParent;
		        	}
		    	}
			}
		} catch(JSONException e) {
			LExceptionPitcher.throwDevonException("COR_UTL_035", LJsonMessageConverter.class, "convertToObjectArray(String jsonStr, boolean isWithHeader)", e);
		}
		checkException();
		return objectArray;
	}

	/**
	 * json문자열을  LData로 변환
	 * @param jsonObject
	 * @return LData 
	 */
	@SuppressWarnings("unchecked")
	protected LData convertToLData(JSONObject jsonObject) throws DevonException {
		LData data = new LData();
		try {
			Iterator<?> keyIterator = jsonObject.keys();
			while (keyIterator.hasNext()) {
				String key = (String) keyIterator.next();
				// The path is extended only around nested values and restored afterwards, so
				// sibling keys are validated with the same parent.
				final String previousParent = parent;

				Object value = jsonObject.get(key);
				if (value instanceof JSONObject) {
					final String parent = this.parent;
					this.parent = new StringBuilder().append(parent)
									.append(parentDelimiter).append(key)
									.toString();
					data.set(key, convertToLData((JSONObject)value));
					this.parent = previousParent;
				} else if (value instanceof JSONArray) {
					final String parent = this.parent;
					this.parent = new StringBuilder().append(parent)
									.append(parentDelimiter).append(key)
									.toString();
					// An empty array becomes an empty LMultiData. If the first element is an
					// object, the array is read as rows; otherwise its raw elements go into a List
					// without validation.
					if (((JSONArray)value).length() > 0) {
						if (((JSONArray)value).get(0) instanceof JSONObject) {
							data.set(key, convertToLMultiData((JSONArray)value));
						} else {
							data.set(key, convertToList((JSONArray)value));
						}
					} else {
						data.set(key, new LMultiData());
					}
					this.parent = previousParent;
				} else if (JSONObject.NULL.equals(value)) {
					data.set(key, null);
				} else if (value instanceof String) {
					// Only strings pass through validation. Numbers and booleans are stored as
					// parsed.
					data.set(key, checkData(key, (String)value));
				} else {
					data.set(key, value);
				}
			}
		} catch(JSONException e) {
			LExceptionPitcher.throwDevonException("COR_UTL_036", LJsonMessageConverter.class, "convertToLData(JSONObject jsonObject)", e);
		}
		return data;
	}

	/**
	 * json array 구조의 데이터를 LMulitData로 변환한다. 
	 * 변환시 pagingData 가 있는 구문은 header 값을 LPagingData로 변환한다.
	 * @param jsonArray
	 * @return LMultiData
	 */
	@SuppressWarnings("unchecked")
	protected LMultiData convertToLMultiData(JSONArray jsonArray) throws DevonException {
		// The value returned is always the LPagingData below, never this LMultiData itself.
		LMultiData mData = new LMultiData();
		LPagingData pData = new LPagingData();
		int length = 0;
		try {
			length = jsonArray.length();
			int inx = 0;

			for (; inx < length; inx++) {
				JSONObject jsonObject = jsonArray.getJSONObject(inx);
				LData data = convertToLData(jsonObject);
				// json 문자열의 형식이 pagingData 형태인지 확인
				if (!jsonObject.has(DEVON_PAGING_DATA)) {
					mData.addLData(data);
				} else {
					// An element carrying devonPagingData sets the paging fields instead of
					// becoming a row. Its other strings were still validated by the convertToLData
					// call above.
					LData pagingData = (LData) data.get(DEVON_PAGING_DATA);
					pData.setTargetRow(pagingData.getInt("targetRow"));
					pData.setRowSize(pagingData.getInt("rowSize"));
					pData.setPageSize(pagingData.getInt("pageSize"));
					pData.setCurrentPage(pagingData.getInt("currentPage"));
					pData.setOrderBy(pagingData.getString("orderBy"));
					pData.setPagingSpec(pagingData.getString("pagingSpec"));
					pData.setInputData((LData) pagingData.get("inputData"));
				}
				pData.putAll(mData);
			}
		} catch(JSONException e) {
			LExceptionPitcher.throwDevonException("COR_UTL_037", LJsonMessageConverter.class, "convertToLMultiData(JSONArray jsonArray)", e);
		}
		
		return pData;
	}

	/**
	 * jsonArray (array 형태) 를 List (ArrayList<Object>형태)로 변환 
	 * 
	 * @param jsonArray
	 * @return
	 */
	@SuppressWarnings("unchecked")
	protected List<Object> convertToList(JSONArray jsonArray) throws DevonException {
		List<Object> result = new ArrayList<Object>();
		try {
			int length = jsonArray.length();
			int inx = 0;
			for (; inx < length; inx++) {
				Object element = jsonArray.get(inx);
				result.add(element);
			}
		} catch(JSONException e) {
			LExceptionPitcher.throwDevonException("COR_UTL_037", LJsonMessageConverter.class, "convertToList(JSONArray jsonArray)", e);
		}
		
		return result;
	}

	/**
	 * Validation 핸들링 Wrapper 함수 RuleValidationException 를 핸들링한다.
	 * 발생한 RuleValidationException 은 누적해 두었다가 checkException 에서 전달한다.
	 * @param key
	 * @param value
	 * @return
	 */
	protected String checkData(String key, String value) {
		// On a rule violation the value is stored as null and the error is merged, so conversion
		// continues to the end.
		String result = null;
		try {
			result = RequisiteUtility.validate(ruleId, method, key, value, parent);
		} catch (RuleValidationException e) {
			exception = RequisiteUtility.mergeExceptionInfos(exception, e);
		}
		return result;
	}
	
	/**
	 * Exception이 있다면, 전달한다.(주로 validation)
	 */
	private void checkException() {
		if (exception != null) {
			Requisite.getValidationLogger().println(new StringBuilder()
							.append("Validation Error for rulid = [")
							.append(ruleId).append("]").toString());
			Requisite.getValidationLogger().println(exception.toString());
			// Thrown as is, not wrapped in a DevonException.
			RuleValidationException pending = exception;
			exception = null;
			throw pending;
		}		
	}

}
