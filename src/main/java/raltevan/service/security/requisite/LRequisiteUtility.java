package raltevan.service.security.requisite;

import devon.core.collection.LData;
import devon.core.collection.LMultiData;
import devon.core.util.LNullUtils;
import devon.core.util.LUrlDecoder;

import raltevan.front.channel.LNavigationMapper;
import raltevan.front.channel.context.LActionContext;
import raltevan.front.channel.handler.LReturnHandlerUtil;
import raltevan.front.fileupload.LFileInfo;
import raltevan.front.fileupload.LFormInfo;
import raltevan.front.fileupload.LMultipartRequest;
import raltevan.front.util.LRestUtility;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import requisite.RequisiteUtility;
import requisite.core.Requisite;
import requisite.exception.RuleValidationException;
import requisite.rule.Rule;
import requisite.rule.RuleMapper;

/**
 * devon request parameter 를 검사하는 유틸리티
 */
public class LRequisiteUtility {

	/**
	 * Static helpers only, so instances are never created.
	 */
	private LRequisiteUtility() { }
	
	/**
	 * For REST navigation the rule id is the REST action name with its method part removed by
	 * LRestUtility.getUriWithoutMethod; otherwise it is the action name. Either way it is null
	 * when the action context holds no such entry.
	 */
	public static String getRuleId() {
		String ruleId = null;
		
		if ("rest".equals(LNavigationMapper.getNavigationType())) {
			String actionName = (String) LActionContext.get("raltevan.LActionContext.RestActionName");
			ruleId = LRestUtility.getUriWithoutMethod(actionName);
		} else {
			ruleId = (String) LActionContext.get("raltevan.LActionContext.Action");
		}
		
		return ruleId;
	}
	/**
	 * request 는 사용하지 않으므로 null 허용
	 * @param request
	 */
	public static String getRuleId(HttpServletRequest request) {
		return getRuleId();
	}

	/**
	 * Validates each parameter name once, using only its first value. Every failure is merged into
	 * one exception, so the caller gets all errors together. A name whose value fails is left out
	 * of the result. The result holds the value returned by validate, not the raw value.
	 */
	public static LData getData(HttpServletRequest req, final String ruleid)
			throws RuleValidationException {
		LData d = new LData();
		
		RuleValidationException re = null;

		// 받은 파라미터 이름을 가져옴
		Enumeration e = req.getParameterNames();
		String method = req.getMethod();
		
		// 가져온 파라미터 이름수만큼 규칙을 체크하여 맞는 경우 리턴값으로 할 LData 에 그 값들을 넣음
		while (e.hasMoreElements()) {
			//파라미터 이름을 key 로
			String k = (String) e.nextElement();

			//파라미터 값을 value 로
			String v = req.getParameter(k);
			
			try {
				v = RequisiteUtility.validate(ruleid, method, k, v);
				d.put(k, v);
				
			} catch (RuleValidationException r) {
				re = RequisiteUtility.mergeExceptionInfos(re, r);
			}
		}
		
		//실제 입력받은 데이터는 없으나 NULL key 로 등록된 데이터를 처리하기 위함
		try {
			// Rules whose input name never arrived in the request are checked here with a null
			// value. This must run after the loop so its errors join the same exception.
			RequisiteUtility.validateOnNullKey(req, ruleid, method);
		} catch (RuleValidationException r) {
			re = RequisiteUtility.mergeExceptionInfos(re, r);
		}

		// 위에서 검사를 통하다가 예외사항이 발견되면 여기서 exception 을 내줌
		if (re != null) {
			
			//requisite 로그 추가
			writeLog(ruleid, re, req);
			
			throw re;
		}

		// 위의 예외처리에 걸리지 않았다면 이 부분에서 LData 로 리턴해줌
		return d;
	}

	/**
	 * Unlike getData, failures from getMultiDataNotNullCheck were already logged there. Only a
	 * null-key failure is logged here before merging, and in that case the merged exception is
	 * thrown at once.
	 */
	public static LMultiData getMultiData(HttpServletRequest req, final String ruleid)
			throws RuleValidationException {
		LMultiData mdata = null;
		RuleValidationException rve = null;
		
		try{
			mdata = getMultiDataNotNullCheck(req, ruleid);
		}catch(RuleValidationException r){
			rve = r;
		}
		
		//NULL key 처리 
		try {
			RequisiteUtility.validateOnNullKey(req, ruleid, req.getMethod());
		} catch (RuleValidationException r) {
			
			//requisite 로그 추가
			writeLog(ruleid, r, req);
			
			rve = RequisiteUtility.mergeExceptionInfos(rve, r);
			throw rve;
		}
		
		if (rve != null) {
			throw rve;
		}
		
		return mdata;
	}
	
	public static LMultiData getMultiDataNotNullCheck(HttpServletRequest req) throws RuleValidationException {
		return getMultiDataNotNullCheck(req, getRuleId());
	}

	/**
	 * Checks every value of every name. A failing value is dropped, so a list may be shorter than
	 * what was sent, or empty. Rules for names that were not sent are not checked here.
	 */
	public static LMultiData getMultiDataNotNullCheck(HttpServletRequest req, final String ruleid)
			throws RuleValidationException {
		LMultiData d = new LMultiData();
		RuleValidationException re = null;
		// 받은 파라미터 이름을 가져옴
		Enumeration e = req.getParameterNames();
		String method = req.getMethod();
		
		// 가져온 파라미터 이름수만큼 규칙을 체크하여 맞는 경우 리턴값으로 할 LMultiData 에 그 값들을 넣음
		while (e.hasMoreElements()) {
			String k = (String) e.nextElement();
			String[] vs = req.getParameterValues(k);
			
			List<String> list = new ArrayList<String>();
			for (int i=0; i<vs.length; i++) {
				try {
					list.add(RequisiteUtility.validate(ruleid, method, k, vs[i]));
				} catch (RuleValidationException r) {
					re = RequisiteUtility.mergeExceptionInfos(re, r);
				}
			}
			
			d.put(k, list);
		}
		// 위에서 검사를 통하다가 예외사항이 발견되면 여기서 exception 을 내줌
		if (re != null) {
			
			//requisite 로그 추가
			writeLog(ruleid, re, req);
			
			throw re;
		}
		// 위의 예외처리에 걸리지 않았다면 이 부분에서 LMultiData 로 리턴해줌
		return d;
	}

	/**
	 * For a repeated field name only the first occurrence is validated and kept. Later ones are
	 * skipped.
	 */
	public static LData getData(LMultipartRequest mReq, HttpServletRequest req, final String ruleid)
			throws RuleValidationException {
		LData d = new LData();
		RuleValidationException re = null;
		
		List lfi = mReq.getParameters();
		Iterator itr = lfi.iterator();
		String method = req.getMethod();
		
		while (itr.hasNext()) {
			LFormInfo fi = (LFormInfo) itr.next();
			try {
				String name = fi.getFieldName();
				if(!d.containsKey(name)){
					d.put(name, RequisiteUtility.validate(ruleid, method, name, fi
							.getFieldValue()));
				}
			} catch (RuleValidationException e) {
				re = RequisiteUtility.mergeExceptionInfos(re, e);
			}
		}

		// File names are validated by field name but are not stored in the result.
		LFileInfo[] fis = mReq.getFileInfos();
		for (int i = 0; i < fis.length; i++) {
			try {
				RequisiteUtility.validate(ruleid, method, fis[i].getFieldName(), fis[i]
						.getFileName());
			} catch (RuleValidationException e) {
				re = RequisiteUtility.mergeExceptionInfos(re, e);
			}
		}
		
		//NULL key 처리를 위함
		try {
			// The null-key check runs against the multipart parameters, not req.
			validateOnNullKey(mReq, method, ruleid);
		} catch (RuleValidationException e) {
			re = RequisiteUtility.mergeExceptionInfos(re, e);
		}

		if (re != null) {
			//requisite 로그 추가
			writeLog(ruleid, re, req);
			
			throw re;
		}

		return d;
	}

	public static LMultiData getMultiData(LMultipartRequest mReq, HttpServletRequest req, final String ruleid)
			throws RuleValidationException {
		LMultiData mdata = null;
		RuleValidationException rve = null;
		
		try{
			mdata = getMultiDataNotNullCheck(mReq, req, ruleid);
		}catch(RuleValidationException r){
			rve = r;
		}
		
		//NULL key 처리를 위함
		try {
			validateOnNullKey(mReq, req.getMethod(), ruleid);
		} catch (RuleValidationException e) {
			
			//requisite 로그 추가
			writeLog(ruleid, e, req);
			
			rve = RequisiteUtility.mergeExceptionInfos(rve, e);
			throw rve;
		}
		
		if (rve != null) {
			throw rve;
		}
		
		return mdata;
	}
	
	public static LMultiData getMultiDataNotNullCheck(LMultipartRequest mReq, HttpServletRequest req)
			throws RuleValidationException {
		return getMultiDataNotNullCheck(mReq, req, getRuleId());
	}

	/**
	 * Values of a repeated field build one list in arrival order. If the first value fails, no
	 * list exists yet, so the next passing value creates it.
	 */
	public static LMultiData getMultiDataNotNullCheck(LMultipartRequest mReq, HttpServletRequest req, final String ruleid)
			throws RuleValidationException {
		LMultiData mdata = new LMultiData();
		RuleValidationException re = null;
		
		List lfi = mReq.getParameters();
		Iterator itr = lfi.iterator();
		String method = req.getMethod();
		
		while (itr.hasNext()) {
			LFormInfo fi = (LFormInfo) itr.next();
			try {
				String name = fi.getFieldName();
				if(!mdata.containsKey(name)){
					List list = new ArrayList();
					list.add(RequisiteUtility.validate(ruleid, method, name, fi.getFieldValue()));
					
					mdata.put(name, list);
				}else{
					List list = (List)mdata.get(name);
					list.add(RequisiteUtility.validate(ruleid, method, name, fi.getFieldValue()));
				}
			} catch (RuleValidationException e) {
				re = RequisiteUtility.mergeExceptionInfos(re, e);
			}
		}

		LFileInfo[] fis = mReq.getFileInfos();
		for (int i = 0; i < fis.length; i++) {
			try {
				RequisiteUtility.validate(ruleid, method, fis[i].getFieldName(), fis[i].getFileName());
			} catch (RuleValidationException e) {
				re = RequisiteUtility.mergeExceptionInfos(re, e);
			}
		}

		if (re != null) {
			//requisite 로그 추가
			writeLog(ruleid, re, req);
			
			throw re;
		}

		return mdata;
	}

	public static LData getData(HttpServletRequest req) throws RuleValidationException {
		return getData(req, getRuleId());
	}

	public static LMultiData getMultiData(HttpServletRequest req) throws RuleValidationException {
		return getMultiData(req, getRuleId());
	}

	public static LData getData(LMultipartRequest mReq, HttpServletRequest req) throws RuleValidationException {
		return getData(mReq, req, getRuleId());
	}

	public static LMultiData getMultiData(LMultipartRequest mReq, HttpServletRequest req) throws RuleValidationException {
		return getMultiData(mReq, req, getRuleId());
	}
	
	public static void validateOnNullKey(LMultipartRequest mReq, String ruleid) throws RuleValidationException {
		validateOnNullKey(mReq, null, ruleid);
	}
	
	/**
	 * Null key 처리 부분
	 * 
	 * @param mReq
	 * @param method
	 * @param ruleid
	 * @throws RuleValidationException
	 */
	public static void validateOnNullKey(LMultipartRequest mReq, String method, String ruleid) throws RuleValidationException {
		RuleValidationException rve = null;
		
		//규칙 가져옴
		Rule[] rules = RuleMapper.getRules(ruleid);
		
		//모두 돌려서
		for (int i=0; i<rules.length; i++) {
			String nullKey = rules[i].getInputName();
			
			try {
				//null key 가 파라미터로 넘어왔는지 체크해서 안넘어오면 null 값으로 검사
				if(mReq.getParameter(nullKey)==null){
					RequisiteUtility.validate(ruleid, method, nullKey, null);
				}
			} catch (RuleValidationException r) {
				rve = RequisiteUtility.mergeExceptionInfos(rve, r);
			}
		}

		//exception 체크해서 걸린다면...
		if (rve != null) {
			throw rve;
		}
	}
	
	/**
	 * Takes everything from the first ';'. For "/a;x=1;y=2" this gives ";x=1;y=2". The leading
	 * empty token holds no '=' and is skipped.
	 */
	public static LMultiData extractMatrixParam(String url, String method) {
		
		LMultiData result = new LMultiData();
		if (LNullUtils.isNone(url) || url.indexOf(";") < 0) {
			return result;
		}
		
		String temp = url.substring(url.indexOf(";"));
		result = makeParamMap(temp, ";", method);
		return result;
	}
	
	
	public static LMultiData extractQueryParam(String queryString, String method) {
		return makeParamMap(queryString, "&", method);
	}
	
	/**
	 * The rule id always comes from the action context. Keys and values are URL-decoded with the
	 * response encoding type. Errors are thrown without logging.
	 */
	private static LMultiData makeParamMap(String values, String delimeter, String method) {
		String ruleId = getRuleId();
		
		RuleValidationException exception = null;
		
		LMultiData result = new LMultiData();
		if (LNullUtils.isNone(values)) {
			return result;
		}
		
		
		String encodingType = LReturnHandlerUtil.getEncodingType();
		String[] temps = values.split(delimeter);
		for(int i=0; i<temps.length; i++) {
			// Skips tokens with no '=' ("x") and tokens with an empty key ("=x").
			if (temps[i].indexOf("=") < 1 ) {
				continue;
			}
			// Split at the first '=' only, so "a=b=c" gives the value "b=c" and "a=" the value "".
			String[] keyValue = temps[i].split("=", 2);
			String key = LUrlDecoder.decode(keyValue[0], encodingType);

			//value 가 없을 경우도 있다.
			if(keyValue.length == 2) {
				String value =  LUrlDecoder.decode(keyValue[1], encodingType);
				
				try{
					result.add(key, RequisiteUtility.validate(ruleId, method, key, value));
				}catch (RuleValidationException r) {
					exception = RequisiteUtility.mergeExceptionInfos(exception, r);
				}
			}else if (keyValue.length == 1) {
				// An empty value is stored without validation.
				result.add(key, "");
			}
		}
		
		if (exception != null) {
			throw exception;
		}
		
		return result;
	}
	
	/**
	 * rest/json 일때의 처리를 위해 추가
	 * input 을 rule id 에 의해 규칙 체크를 함
	 * 
	 * @param mdata
	 */
	public static LMultiData validate(String ruleid, String method, LMultiData mdata) throws RuleValidationException {
		
		// Returns mdata itself when it is null or empty, or when no rules exist for ruleid and
		// method. Nested LData and LMultiData are checked recursively, and other non-String values
		// pass through unchecked. A failing String is stored as null at its position. A nested
		// failure propagates at once, without the errors gathered at this level.
		if (mdata != null && !mdata.isEmpty() && RuleMapper.getRules(ruleid, method) != null) {
			LMultiData result = new LMultiData();

			RuleValidationException re = null;
			// 받은 파라미터 이름을 가져옴
			Iterator e = mdata.keySet().iterator();
			
			// 가져온 파라미터 이름수만큼 규칙을 체크하여 맞는 경우 리턴값으로 할 LMultiData 에 그 값들을 넣음
			while (e.hasNext()) {
				String k = (String) e.next();
				List vs = (List) mdata.get(k);
				
				List<Object> list = new ArrayList<Object>();
				for (int i=0; i<vs.size(); i++) {
					Object v = vs.get(i);
					
					Object _d = null;
					if (v instanceof String) {
						try {
							_d = RequisiteUtility.validate(ruleid, method, k, (String)v);
						} catch (RuleValidationException r) {
							re = RequisiteUtility.mergeExceptionInfos(re, r);
						}
					} else if (v instanceof LData) {
						_d = validate(ruleid, method, (LData)v);						
					} else if (v instanceof LMultiData) {
						_d = validate(ruleid, method, (LMultiData)v);
					} else {
						_d = v;
					}
					
					list.add(_d);
				}
				
				result.put(k, list);
			}
			
			// 위에서 검사를 통하다가 예외사항이 발견되면 여기서 exception 을 내줌
			if (re != null) {
				//requisite 로그 추가
				writeLog(ruleid, re, null);
				
				throw re;
			}
			
			// 위의 예외처리에 걸리지 않았다면 이 부분에서 LMultiData 로 리턴해줌
			return result;
		}
		
		return mdata;
	}
	
	/**
	 * rest/json 일때의 처리를 위해 추가
	 * input 을 rule id 에 의해 규칙 체크를 함
	 * 
	 * @param data
	 */
	public static LData validate(String ruleid, String method, LData data) throws RuleValidationException {
		
		// Same rules as the LMultiData version: input returned unchanged when there is nothing to
		// check, and a key whose String value fails is set to null.
		if (data != null && !data.isEmpty() && RuleMapper.getRules(ruleid, method) != null) {
			
			LData d = new LData();
			
			RuleValidationException re = null;
			// 받은 파라미터 이름을 가져옴
			Iterator e = data.keySet().iterator();
			
			// 가져온 파라미터 이름수만큼 규칙을 체크하여 맞는 경우 리턴값으로 할 LData 에 그 값들을 넣음
			while (e.hasNext()) {
				String k = (String) e.next();
				Object v = data.get(k);
				
				Object _d = null;
				if (v instanceof String) {
					try {
						_d = RequisiteUtility.validate(ruleid, method, k, (String)v);
					} catch (RuleValidationException r) {
						re = RequisiteUtility.mergeExceptionInfos(re, r);
					}
				} else if (v instanceof LData) {
					_d = validate(ruleid, method, (LData)v);						
				} else if (v instanceof LMultiData) {
					_d = validate(ruleid, method, (LMultiData)v);
				} else {
					_d = v;
				}
				
				d.set(k, _d);
			}
			
			// 위에서 검사를 통하다가 예외사항이 발견되면 여기서 exception 을 내줌
			if (re != null) {
				//requisite 로그 추가
				writeLog(ruleid, re, null);
		
				throw re;
			}
	
			// 위의 예외처리에 걸리지 않았다면 이 부분에서 LData 로 리턴해줌
			return d;
		}

		return data;
	}
	
	/**
	 * Writes a header such as "Validation Error for rulid = [abc], uri=[/x]", then the exception
	 * text. The uri part appears only when req is given.
	 */
	private static void writeLog(String ruleid, RuleValidationException re, HttpServletRequest req) {
		String logHeader = "Validation Error for rulid = [";
		logHeader += ruleid;
		logHeader += "]";
		
		if(req !=null){
			logHeader += ", uri=[";
			logHeader += req.getRequestURI();
			logHeader += "]";

		}
		
		Requisite.getValidationLogger().println(logHeader);
		
		Requisite.getValidationLogger().println(re.toString());
		
	}
}
