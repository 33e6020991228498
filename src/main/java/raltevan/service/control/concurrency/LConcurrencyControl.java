package raltevan.service.control.concurrency;

import devon.core.config.LConfiguration;
import devon.core.exception.DevonException;
import devon.core.exception.LRuntimeException;
import devon.core.log.LLog;
import devon.core.log.LLogUtils;
import devon.core.util.file.LWildcardAnalyzer;
import devon.core.util.parser.LToken;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.WeakHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 질의한 서비스에 대해 concurrency 요청 처리 가능 여부를 검사한다.<br>
 * 하나의 서비스 명에 대해 다수의 rule이 등록될 수 있다.<br><br>
 */
public class LConcurrencyControl implements Observer {
	
	/**
	 * 싱글톤 객체
	 */
	private static LConcurrencyControl control = new LConcurrencyControl();
	
	/**
	 * Concurrency 설정 관리 객체
	 */
	private LConfigManager config;
	
	/**
	 * 서비스에 matching되는 rule 명을 캐싱한다.<br>
	 * 이 캐시는 매 concurrency 처리 시 반복되는 규칙 검색 처리 비용을 줄여
	 * 빠른 처리가 가능하도록 메모리에 설정하는 것이다.<br>
	 * key : serviceId<br>
	 * value : ruleName 리스트<br>
	 */
	private Map<String, List<String>> serviceRuleMap;
	
	/**
	 * 룰에 따라 사용 중인 서비스 개수를 나타낸다.<br>
	 * key : ruleName<br>
	 * value : 서비스 개수
	 */
	private Map<String, Integer> ruleSizeMap;
	
	/**
	 * 질의에 concurrency 처리 가능 유무를 검사하기 위해
	 * Concurrency 설정 관리 객체를 생성한다.<br>
	 */
	private LConcurrencyControl() {
		// Registers for configuration reloads before the first load. A registration failure is
		// rethrown unchecked, so creating the singleton fails.
		try {
			LConfiguration.getInstance().addObserver(this);
		} catch (DevonException e) {
			throw new LRuntimeException(e);
		}//end try
		initialize();
	}//end LConcurrencyControl()
	
	/*
	 * 초기화 관련 처리를 한다.
	 */
	private synchronized void initialize() {
		try {
			// A reload builds a new config and empty maps, so the cached rule lists and the
			// current counts start over.
			config = new LConfigManager();
			// 여러 요청 스레드에서 동시에 접근하므로 동기화된 맵을 사용한다.
			serviceRuleMap = Collections.synchronizedMap(new WeakHashMap<String, List<String>>());
			// Plain HashMap, changed only inside the synchronized increaseCount and decreaseCount
			// methods.
			ruleSizeMap = new HashMap<String, Integer>();
		} catch (DevonException e) {
			throw new LRuntimeException(e);
		}//end try
	}//end initialize()
	
	/**
	 * 객체를 반환한다.
	 * @return LConcurrencyControl 객체
	 */
	public static synchronized LConcurrencyControl getInstance() {
		return control;
	}//end getInstance()
	
	/*
	 * 환경 설정 정보에 대한 업데이트 이벤트를 처리하기 위함이다.
	 * 
	 * @param obs 관찰 대상(Observable) 객체
	 * @param obj 이벤트 전달 객체
	 */
	public void update(Observable obs, Object obj) {
		// Called by the configuration on reload, and rebuilds all state from the new settings.
		initialize();
	}//end update(Observable obs, Object obj)
	
	/**
	 * 클라이언트로 부터 접근 요구된 서비스에 대해 생성된 rule에 따라 처리 가능 여부를 검사한다.<br>
	 * 또한 사용 가능하면 rule size를 1 증가 시킨다.(restriction size와 동일할 경우 이미 size만큼
	 * 사용 되었음을 뜻함)<br><br> 
	 * 
	 * 검색 프로세스 방식 (와일드카드 방식으로 "/abc/*" 패턴 검색도 가능)<br><br>
	 * 
	 * 1순위 : servieId를 key로 하는 serviceRuleMap에 ruleName이 List형태로 반환되는 경우 <br>
	 * 		  - 매칭되는 rule 리스트(List)를 얻어서 검사한다.<br><br>
	 * 2순위 : config.getRuleNames 메소드로 얻어지는 ruleName의 전체 리스트를 검사<br>
	 * 		  - serviceRuleMap에 serviceId가 없는 경우,<br>
	 * 		  - ruleName으로 rule 정보를 획득<br>
	 * 		  - rule의 services(List)에 저장되어 있는 패턴에 들어맞는지 검사<br>
	 * 		  - 들어맞는 rule 명들의 list를 serviceId를 키로 하여
	 * 		    serviceRuleMap에 저장(추가).<br><br>
	 * 3순위 : rule의 enabled 플래그 체크<br>
	 * 4순위 : rule의 시간 체크(duration, cycle 리스트 체크)<br><br>
	 * 
	 * @param serviceId 서비스 식별 ID
	 * @return 서비스에 대한 concurrency 처리 가능 유무의 결과 및 관련 룰 명
	 */
	public synchronized LConcurrencyResult checkService(String serviceId) {
		// Starts out allowed with no applied rule. It is returned in that state when no enabled,
		// time-matched rule applies.
		LConcurrencyResult result = new LConcurrencyResult(serviceId, null, true);
		// Looks in the cache first, and a miss scans every rule name. Checks and reloads run one
		// at a time, so the cached list always matches the current config.
		List<String> rules = serviceRuleMap.get(serviceId);
		if (rules == null) {
			rules = new ArrayList<String>();
			// 모든 ruleName 중에서 해당 servieId가 들어맞는 rule를 찾아서
			// serviceId를 키로하여 해당 list를 value로 하는
			// Map(key:servieId, value:List<ruleName>)(= serviceRuleMap)에 저장(추가).
			Iterator<String> iterator = config.getRuleNames().iterator();
			while (iterator.hasNext()) {
				String ruleName = (String) iterator.next();
				if (isServiceMatched(ruleName, serviceId)) {
					rules.add(ruleName); // 들어맞는 룰을 리스트에 저장
				}//end if
			}//end while
			// An empty list is cached as well, so a service that matches no rule skips the scan on
			// later calls.
			serviceRuleMap.put(serviceId, rules);
		}//end if
		// serviceId가 들어맞는 rule가 이미 Map(key:servieId, value:List<ruleName>)에 있으면
		// serviceId가 들어맞는 본래의 rules 리스트를 map에서 받아온 것을 사용한다.

		// 들어맞는 rule를 찾았으면, 들어맞는 해당 규칙에 대한 rule size map의 이전 size를 1증가시킨다.
		// 이때 증가된 rule명들은 차후 해당 서비스가 끝나면
		// rule size map size를 다시 감소시키기 위해서
		// increasedRules 리스트에 저장시킨 뒤 result에 저장해둔다.
		List<String> increasedRules = new ArrayList<String>();
		for (String ruleName : rules) {
			// Rules that are disabled or outside their time window neither count nor block. Every
			// rule that does apply needs a free slot.
			if (isRuleEnabled(ruleName) && isTimeMatched(ruleName)) {
				if (!increaseCount(ruleName)) {
					// 해당 rule에 대해 이전에 등록된 rule map size가 최대 size보다 많거나 같으면
					// 해당 rule에 연결된 서비스 접근이 concurrency control로 요청 거절.
					// 이 경우 앞에서 이미 증가시킨 rule들(increasedRules)의 size를 다시 감소시킨다.
					for (String increasedRule : increasedRules) {
						decreaseCount(increasedRule);
					}
					LLog.devon.write(LLogUtils.toDefaultLogForm(
						this.getClass().getName(), 
						"checkService(String serviceId)",
						"FRM_CNR_003", // 룰에 따라 서비스의 concurrency control로 인해 요청 거절
						LLogUtils.toString("FRM_CNR_003", new String[]{ruleName, serviceId})
					));
					// The denied result carries an empty increased-rule list, so releasing it
					// changes nothing.
					return new LConcurrencyResult(serviceId, ruleName, false);
				} else {
					// +1 증가시킨다. (또한 이 ruleName은 차후 현재의 서비스 처리가 끝나면
					// rule size map size를 다시 감소시키기 위해 increasedRules라는 리스트에 저장시킨다.)
					increasedRules.add(ruleName);
				}//end if
			}//end if
		}//end for
		
		// 해당 rule가 없거나
		// 들어맞는 rule은 있으나 enabled가 false로 되어 있거나
		// 들어맞는 rule가 있으면, rule에 대한 이전에 등록된 rule size map size가 최대 size보다 작으면
		// 현재 서비스로 접근 요청 수락.
		result.setIncreasedRules(increasedRules);
		return result;
	}//end checkService(String serviceId)

	
	/**
	 * 클라이언트로 부터 접근 요구된 서비스에 대해 지정된 rule에 따라 처리 가능 여부를 검사한다. 
	 * @param serviceId 서비스 식별 ID
	 * @param ruleName 룰 명
	 * 
	 * @return 서비스에 대한 concurrency 처리 가능 유무의 결과 및 관련 룰 명
	 */
	public synchronized LConcurrencyResult checkService(String serviceId, String ruleName) {
		// Checks only the named rule and never reads or fills serviceRuleMap. If that rule does
		// not apply, the result is allowed and has nothing to release.
		LConcurrencyResult result = new LConcurrencyResult(serviceId, null, true);
		// serviceId가 들어맞으면 들어맞는 해당 규칙에 대한 rule size(count)를 증가시킨다.
		if (isServiceMatched(ruleName, serviceId)
				&& isRuleEnabled(ruleName) && isTimeMatched(ruleName)) {
			if (!increaseCount(ruleName)) {
				LLog.devon.write(LLogUtils.toDefaultLogForm(
					this.getClass().getName(), 
					"checkService(String serviceId, String ruleName)",
					"FRM_CNR_003", // 룰에 따라 서비스의 concurrency control로 인해 요청 거절
					LLogUtils.toString("FRM_CNR_003", new String[]{ruleName, serviceId})
				));
				return new LConcurrencyResult(serviceId, ruleName, false);
			} else {
				// 차후 해당 서비스 처리가 끝나면
				// rule size map의 size를 다시 감소시키기 위해 증가된 rule을 result에 담아둔다!
				List<String> increasedRules = new ArrayList<String>();
				increasedRules.add(ruleName);
				result.setIncreasedRules(increasedRules);
			}//end if
		}//end if
		return result;
	}//end checkService(String serviceId, String ruleName)
	
	/**
	 * 서비스 처리가 끝났을 때,
	 * 해당 요청으로 증가시킨 rule의 size를 다시 감소시킨다.<br><br>
	 * 
	 * @param result 서비스에 대한 concurrency 처리 가능 유무의 결과
	 */
	public void release(LConcurrencyResult result) {
		// Call once per allowed result, because each call lowers the counts again.
		decreaseCount(result);
	}//end release(LConcurrencyResult result)
	
	/*
	 * 해당 rule이 사용 가능한(enabled) 상태인지 검사한다.
	 *
	 * @param ruleName 룰 명
	 * @return 해당 rule이 사용 가능한 상태이면 true 그렇지 않으면 false
	 */
	private boolean isRuleEnabled(String ruleName) {
		return config.getRule(ruleName).isEnabled();
	}//end isRuleEnabled(String ruleName)

	/*
	 * serviceId가 rule의 서비스 패턴 중 하나와 들어맞는지 검사한다.
	 * 
	 * @param ruleName 룰 명
	 * @param serviceId 서비스 명
	 * 
	 * @return 들어맞으면 true
	 */
	private boolean isServiceMatched(String ruleName, String serviceId) {
		List<String> services = config.getRule(ruleName).getServices();
		for (Iterator iterator = services.iterator(); iterator.hasNext();) {
			String pattern = (String) iterator.next();
			Pattern ptt = LWildcardAnalyzer.compileWildcardPattern(pattern, false);
			Matcher matcher = ptt.matcher(serviceId);
			if (matcher.matches()) {
				return true;
			}//end if
		}//end for
		return false;
	}//end isServiceMatched(String ruleName, String serviceId)
	
	/*
	 * rule 정보를 읽어 현재 시간이 해당 rule의 규칙 안에 일치하는 
	 * 시간인지 판단한다.
	 * (durations이나 cycles이 아무것도 없으면 true)
	 * 
	 * @param ruleName 룰 명
	 * @return 현재 시간이 해당 rule의 규칙 안에 일치하면 true
	 */
	private boolean isTimeMatched(String ruleName) {
		List<LDurationModel> durations = config.getRule(ruleName).getDurationModels();
		List<LCycleModel> cycles = config.getRule(ruleName).getCycleModels();
		boolean isDurationMatched = false;
		Calendar now = Calendar.getInstance();

		// 기간 시작 날짜와 기간 종료 날짜 사이에 현재 시간이 있을 때만 기간 조건에 일치함
		if (!durations.isEmpty()) {
			for (Iterator iterator = durations.iterator(); iterator.hasNext();) {
				LDurationModel duration = (LDurationModel) iterator.next();
				if (containsDate(now, duration)) {
					isDurationMatched = true;
					break;
				}//end if
			}//end for
		} else {
			isDurationMatched = true;
		}//end if
		
		if (isDurationMatched) {
			// 현재 시간이 cycle 조건에 일치하는지 판단.
			// 월, 요일, 일, 시, 분이 각각 cycle 정보에 포함되어 있는가
			if (cycles.isEmpty()) {
				return true;
			}
			for (Iterator iterator = cycles.iterator(); iterator.hasNext();) {
				LCycleModel cycle = (LCycleModel) iterator.next();
				if (containsDate(now, cycle)) {
					return true;
				}//end if
			}//end for
		}//end if
		return false;
	}//end isTimeMatched(String ruleName)
	
	/*
	 * 현재 시간이 기간 시작 날짜와 기간 종료 날짜 사이에 있는지 판단한다.
	 *  
	 * @param now 현재 날짜 및 시간 정보
	 * @param duration 적용 날짜 정보
	 * @return 적용 기간 밖이면 false, 적용 기간 안이면 true
	 */
	private boolean containsDate(Calendar now, LDurationModel duration) {
		Calendar fromCal = Calendar.getInstance();
		fromCal.setTime(duration.getFromDate());
		Calendar toCal = Calendar.getInstance();
		toCal.setTime(duration.getToDate());
		// Both bounds are exclusive, so a request at exactly the from or to instant falls outside
		// the duration.
		if (fromCal.before(now) && toCal.after(now)) {
			return true;
		}//end if
		return false;
	}//end containsDate(Calendar now, LDurationModel duration)
	
	/*
	 * 현재 시간의 월, 요일, 일, 시, 분이
	 * cycle 정보에 모두 포함되는지 판단한다.
	 * 
	 * @param now 현재 날짜 및 시간 정보
	 * @param cycle 주기 시간 명시정보
	 * @return 명시된 시간이 아니면 false, 명시된 시간이면 true
	 */
	private boolean containsDate(Calendar now, LCycleModel cycle) {
		// Calendar.MONTH is zero-based, so adding 1 gives 1 to 12. DAY_OF_WEEK runs from 1 for
		// Sunday to 7 for Saturday. All five fields have to match.
		if (containsToken(now.get(Calendar.MONTH) + 1, cycle.getMonthsToken())
			&& containsToken(now.get(Calendar.DAY_OF_WEEK), cycle.getDaysOfWeekToken())
			&& containsToken(now.get(Calendar.DAY_OF_MONTH), cycle.getDatesToken())
			&& containsToken(now.get(Calendar.HOUR_OF_DAY), cycle.getHoursToken())
			&& containsToken(now.get(Calendar.MINUTE), cycle.getMinutesToken())) {
			return true;
		}//end if
		return false;
	}//end containsDate(Calendar now, LCycleModel cycle)
	
	/**
	 * 현재 날짜 값이 지정된 대역에 포함되는지 판단한다.<br>
	 * 대역이 "*"이면 항상 포함된다.
	 * 
	 * @param token 현재 날짜를 나타내는 int값
	 * @param ltoken 일정 대역(1년 중 특정월, 1주 중 특정요일, 1일 중 특정시간 등)을 판단하기 위함.
	 * @return token이 대역(ltoken) 안에 존재한다면 true, 아니면 false
	 */
	private boolean containsToken(int token, LToken ltoken) {
		if (ltoken.isAsterisk()) {
			return true;
		}//end if
		List tokens = ltoken.getTokens();
		// contains() compares with Integer.equals, so the token list must hold Integer values for
		// a match.
		Integer tokenObject = new Integer(token);
		return tokens.contains(tokenObject);
	}//end containsToken(int token, LToken ltoken)
	
	/**
	 * 현재 설정된 concurrency 제어 환경 정보를 문자열로 반환한다.
	 * @return 문자열 형태 환경 정보
	 */
	public String toString() {
		return config.toString();
	}//end toString()
	
	/**
	 * rule size map 문자열 표현을 반환한다. rule size map 상태 디버그 용
	 * @return rule size map 문자열 표현
	 */
	public String getRuleSizeString() {
		return ruleSizeMap.toString();
	}//end getRuleSizeString()
	
	/**
	 * 서비스에 대한 rule 맵을 반환한다.<br>
	 * @return 문자열 형태 rule 맵
	 */
	public String getServiceRuleMapString() {
		return serviceRuleMap.toString();
	}//end getServiceRuleMapString()
	
	/**
	 * 해당 rule의 사용 중인 서비스 개수를 1 증가시킨다.
	 * 최대 size에 도달했거나 최대 size가 0 이하이면 증가시키지 않고 false를 반환한다.
	 */
	private synchronized boolean increaseCount(String ruleName) {
		int maxSize = config.getRule(ruleName).getSize();
		if (maxSize <= 0) {
			// 최대 size가 0 이하이면 무조건 해당 rule에 대해 거절한다.
			return false;
		}
		// With size 2 the count goes 0, 1, 2. A third call sees 2 >= 2 and is refused without
		// touching the map.
		if (ruleSizeMap.containsKey(ruleName)) {
			int currentSize = ((Integer) ruleSizeMap.get(ruleName)).intValue();
			if (currentSize >= maxSize) {
				// 이전에 등록된 룰 size가 최대 size보다 크거나 같으면
				// 해당 rule에 연결된 서비스 접근을 차단
				return false;
			} else {
				ruleSizeMap.put(ruleName, new Integer(currentSize + 1));
			}//end if
		} else {
			ruleSizeMap.put(ruleName, new Integer(1));
		}//end if
		return true;
	}//end increaseCount(String ruleName)

	/**
	 * 요청이 허용된 경우, 결과에 저장된 rule들에 대해 등록된 사이즈를 1씩 감소시킨다.
	 * @param result 서비스에 대한 concurrency 처리 가능 유무의 결과
	 */
	private synchronized void decreaseCount(LConcurrencyResult result) {
		// 들어맞는 rule들에 대한 size를 감소시킨다.
		List<String> increasedRules = result.getIncreasedRules();
		// A denied result, or one that raised no rules, changes nothing here.
		if (result.isAllowed() && increasedRules.size() > 0) {
			for (String ruleName : increasedRules) {
				// A rule missing from the map, for example after a reload emptied it, is skipped.
				if (ruleSizeMap.containsKey(ruleName)) {
					int currentSize = ((Integer) ruleSizeMap.get(ruleName)).intValue();
					ruleSizeMap.put(ruleName, new Integer(currentSize - 1));
				}//end if
			}//end for
		}//end if
	}//end decreaseCount(LConcurrencyResult result)

	/**
	 * 해당 rule에 대해 등록된 사이즈를 1 감소시킨다.
	 * @param ruleName 룰 명
	 */
	private synchronized void decreaseCount(String ruleName) {
		if (ruleSizeMap.containsKey(ruleName)) {
			int currentSize = ((Integer) ruleSizeMap.get(ruleName)).intValue();
			ruleSizeMap.put(ruleName, new Integer(currentSize - 1));
		}//end if
	}//end decreaseCount(String ruleName)
	
}//end LConcurrencyControl
