package raltevan.service.control.concurrency;

import devon.core.config.LConfiguration;
import devon.core.exception.DevonException;
import devon.core.exception.LExceptionPitcher;
import devon.core.util.LNullUtils;
import devon.core.util.locale.LLocale;
import devon.core.util.parser.LCronParser;
import devon.core.util.parser.LToken;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 동시성 컨트롤 rule 설정을 읽어 LRuleModel로 관리한다.
 */
class LConfigManager {
	/**
	 * The three string settings are constants, so they already hold their values when the field
	 * initializer below calls readProperty.
	 */
	private final String basePath = "/devon/framework/concurrency/rule";
	private final String delimiter = ";";
	private final String dateFormat = "yyyy/MM/dd HH:mm:ss";
    /**
     * Rules are read once, when the object is created. Because readProperty throws DevonException,
     * the constructor has to declare it, and every config error surfaces from construction.
     */
    private final Map<String, LRuleModel> ruleMap = readProperty();
	LConfigManager() throws DevonException {}

    /**
     * 룰 네임들을 리턴한다.
     */
    Set<String> getRuleNames() {
        // This is the map's own key view, not a copy. It iterates in the order the rules appear in
        // the configuration.
        return ruleMap.keySet();
    }
    
    /**
     * 룰 네임에 맞는 설정값을 리턴한다.
     * 
     * @param ruleName
     */
    LRuleModel getRule(String ruleName) {
        // Returns null for a rule name that was not configured.
        return ruleMap.get(ruleName);
    }
    
    /**
     * 설정된 rule들을 읽어 rule name별 LRuleModel map을 생성한다.
     */
    private Map<String, LRuleModel> readProperty() throws DevonException {
        // LinkedHashMap keeps the rules in configuration order.
        Map<String, LRuleModel> tempMap = new LinkedHashMap<String, LRuleModel>();
        //xml에 설정된 설정들을 로드한다.
        LConfiguration conf = LConfiguration.getInstance();
        NodeList rules = conf.getNodeList(basePath);
        for(int idx = 0; idx < rules.getLength(); idx++) {
            //rule정보를 읽어 LRuleModel을 생성하여 map에 저장한다.
            Node ruleSpec = rules.item(idx);
            Node ruleNode = ruleSpec.getAttributes().getNamedItem("name");
            // Rule nodes without a name attribute are skipped without any error.
            if(ruleNode != null) {
                String name = ruleNode.getNodeValue();
                
                String service = conf.get("/devon/framework/concurrency/rule<" + name + ">/service");
                if(LNullUtils.isNone(service)) {
                    //동시성 컨트롤 서비스 대상이 설정되지 않았습니다.
                    LExceptionPitcher.throwDevonException("FRM_CNR_004", new String[]{"service", name} , getClass(), "readProperty()");
                }
                // A rule stays disabled unless enabled is set to true.
                boolean enabled = conf.getBoolean("/devon/framework/concurrency/rule<" + name + ">/enabled", false);
                String size = conf.get("/devon/framework/concurrency/rule<" + name + ">/size");
                if(LNullUtils.isNone(size)) {
                    //동시성 컨트롤 기준 사이즈 설정이 되지 않았습니다.
                    LExceptionPitcher.throwDevonException("FRM_CNR_004", new String[]{"size", name} , getClass(), "readProperty()");
                }
                String duration = conf.getString("/devon/framework/concurrency/rule<" + name + ">/duration", "");
                String cycle = conf.getString("/devon/framework/concurrency/rule<" + name + ">/cycle", "");
                
                LRuleModel model = new LRuleModel();
                model.setName(name);
                try {
                    // The size must be plain integer text. "10" passes, while "10.5" or "ten" is
                    // reported as FRM_CNR_005.
                    model.setSize(new Integer(size));
                }catch(NumberFormatException e) {
                    //동시성 컨트롤 기준 사이즈가 Integer형이 아닙니다.
                    LExceptionPitcher.throwDevonException("FRM_CNR_005", new String[]{size, name} , getClass(), "readProperty()" , e);
                }
                model.setServices(split(service));
                model.setEnabled(enabled);
                model.setDurationModels(parseDuration(duration, name));
                model.setCycleModels(parseCycle(cycle, name));
                // This check runs after the model is built, so a repeated name fails the load
                // instead of replacing the first rule.
                if(tempMap.containsKey(name)) {
                    LExceptionPitcher.throwDevonException("rule name이 중복 정의되어 있음", new String[]{}, getClass(), "readProperty()");
                }
                tempMap.put(name, model);
            }
        }
        return tempMap;
    }

    /**
     * 크론탭 형식으로 cycle설정 들을 파싱 한다.
     * 
     * @param cycle 크론탭 형식의 cycle들을 세미 꼴론으로 연결한 스트링
     * @param name rule name
     * 
     * @return List of LCycleModel
     * @throws DevonException
     */
    private List<LCycleModel> parseCycle(String cycle, String name) throws DevonException {
        List<LCycleModel> result = new ArrayList<LCycleModel>();

        List<String> list = split(cycle);
        for(int i = 0; i < list.size(); i++) {
            String expStr = list.get(i);
            // Fields are split on single whitespace characters, so two spaces between fields make
            // an empty field. "0  9 * * *" splits into 6 parts and is rejected.
            String[] exp = expStr.split("\\s");
            if(exp.length != 5) {
                //cycle의 설정 형식이 크론탭과 맞지 않습니다.
                LExceptionPitcher.throwDevonException("FRM_CNR_006", new String[]{expStr , name}, getClass(), "parseCycle(String cycle)");
            }
            
            LToken minutesToken = null;
            LToken hoursToken = null;
            LToken datesToken = null;
            LToken monthsToken = null;
            LToken daysOfWeekToken = null;
            
            try {
                // Allowed ranges are minute 0-59, hour 0-23, day of month 1-31, month 1-12 and day
                // of week 1-7.
                minutesToken = LCronParser.parse(exp[0], 0, 59);
                hoursToken = LCronParser.parse(exp[1], 0, 23);
                datesToken = LCronParser.parse(exp[2], 1, 31);
                monthsToken = LCronParser.parse(exp[3], 1, 12);
                daysOfWeekToken = LCronParser.parse(exp[4], 1, 7);
            }catch(DevonException e) {
                //cycle의 설정 형식이 크론탭과 맞지 않습니다.
                LExceptionPitcher.throwDevonException("FRM_CNR_006", new String[]{expStr , name}, getClass(), "parseCycle(String cycle)", e);
            }
            LCycleModel model = new LCycleModel(minutesToken, hoursToken, datesToken, monthsToken, daysOfWeekToken);
            result.add(model);
        }
        return result;
    }
    
    /**
     * 날짜 형식으로 duration의 시작과 끝 시간을 파싱한다.
     * 
     * @param duration duration들을 세미꼴론으로 연결한 스트링
     * @param name rule name
     * 
     * @return List of LDurationModel
     * @throws DevonException
     */
    private List<LDurationModel> parseDuration(String duration, String name) throws DevonException {
        List<LDurationModel> result = new ArrayList<LDurationModel>();
        List<String> list = split(duration);
        for(int i = 0; i < list.size(); i++) {
            // Each entry must split on "-" into exactly two parts. The date pattern uses "/" and
            // ":", so the hyphen only separates start from end.
            String[] fromTo = list.get(i).split("-");
            if(fromTo.length != 2) {
                //duration설정시 -로 시작과 끝 시간을 설정해야 합니다.
                LExceptionPitcher.throwDevonException("FRM_CNR_007", new String[]{list.get(i) , name}, getClass(), "getDuration(String duration)");
            }
            String from = fromTo[0].trim();
            String to = fromTo[1].trim();
            
            // A new formatter is made for each entry. DateFormat is lenient by default, so
            // out-of-range values such as month 13 roll over instead of failing. parse(String)
            // also ignores any text after a matched date.
            DateFormat dateformat = new SimpleDateFormat(dateFormat, LLocale.getLocale());
            Date fromDate = null;
            Date toDate = null;
            try {
                fromDate = dateformat.parse(from);
                toDate = dateformat.parse(to);
            }catch(ParseException e) {
                //duration설정시 설정한 시작과 끝 시간이 yyyy/mm/dd hh24:mi:ss의 형식과 맞지 않습니다.
                LExceptionPitcher.throwDevonException("FRM_CNR_008", new String[]{from , to , name}, getClass(), "parseDuration(String duration)", e);
            }
            LDurationModel model = new LDurationModel(fromDate, toDate);
            result.add(model);
        }
        return result;
    }
    
    /**
     * 문자열을 ; 단위로 쪼개어 리스트에 담아 반환한다.
     * 
     * @param services (String)
     */
    private List<String> split(String services) {
        // String.split drops trailing empty strings, and the loop drops blank pieces. "a; ;b;"
        // gives [a, b], and "" gives an empty list.
        List<String> list = Arrays.asList(services.split(delimiter));
        List<String> result = new ArrayList<String>();
        //스페이스 트림을 처리한다.
        for(int i = 0; i < list.size(); i++) {
            String temp = list.get(i).trim();
            if(temp.length() > 0)
                result.add(temp);
        }
        return result;
    }
	
	@Override
	public String toString() {
		return ruleMap.toString();
	}
}
