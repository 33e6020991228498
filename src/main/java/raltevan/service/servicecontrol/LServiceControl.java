/*
 * Decides whether a service id may run by checking it against group rules parsed from XML files
 * under a configured directory, and keeps one shared instance that reloads itself when the
 * configuration changes. checkService first tests the id against the global target pattern, then
 * finds the group rules whose groups match the id and evaluates each enabled one through its rules
 * and conditions to get an allow or deny decision. The LServiceResult it returns is the input for
 * afterCheck, getMessage and processDeny, so those must be called after it. The parsed rules and
 * two per-service caches are shared state, and they are rebuilt together whenever the rules are
 * reloaded.
 */
package raltevan.service.servicecontrol;

import devon.core.config.LConfiguration;
import devon.core.exception.DevonException;
import devon.core.exception.LExceptionPitcher;
import devon.core.log.LLog;
import devon.core.log.LLogUtils;
import devon.core.refresh.LRefreshIF;
import devon.core.util.LClassUtils;
import devon.core.util.LNullUtils;
import devon.core.util.file.LFileUtil;
import devon.core.util.file.LWildcardAnalyzer;
import devon.core.util.file.filter.LExtensionFileFilter;
import devon.core.util.locale.LLocale;

import raltevan.service.message.LMessage;
import raltevan.service.servicecontrol.condition.LAbstractCondition;
import raltevan.service.servicecontrol.condition.LAfterConditionCheckIF;
import raltevan.service.servicecontrol.log.LServiceControlLog;
import raltevan.service.servicecontrol.model.LConditionRefModel;
import raltevan.service.servicecontrol.model.LGroupRuleModel;
import raltevan.service.servicecontrol.model.LRuleModel;
import raltevan.service.servicecontrol.model.result.LConditionResult;
import raltevan.service.servicecontrol.model.result.LGroupRuleResult;
import raltevan.service.servicecontrol.model.result.LRuleResult;
import raltevan.service.servicecontrol.model.result.LServiceResult;
import raltevan.service.servicecontrol.result.LServiceControlResultIF;

import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

public class LServiceControl implements Observer, LRefreshIF {
    /**
     * Group rule models filled by the SAX handler; its insertion order is the order in which
     * getGroupRuleList collects rules and checkService evaluates them.
     */
    private Map groupRuleMap = new LinkedHashMap();

    /**
     * Each value is the list of LGroupRuleModel objects computed once by getGroupRuleList; an
     * empty list is cached too.
     */
    private Map serviceMap = new LinkedHashMap();     // 서비스에 대한 적용대상 그룹을 갖고 있는 Map

    /**
     * Values are Boolean results of isTarget, computed once per id by isServiceControlYn.
     */
    private Map serviceControlYnMap = new LinkedHashMap(); // 서비스 컨트롤 적용 대상인지의 여부만 갖고 있는 Map

    /**
     * Created when the class loads, so the constructor's observer registration and first rule load
     * happen at that moment.
     */
    private static final LServiceControl SINGLETON = new LServiceControl();

    private LServiceControlConfigManager prop;

    private static final String SEPERATOR = "/";

    /**
     * Path, length and modification time of the configured file are recorded by refresh, and
     * update compares against them to decide whether to reload.
     */
    private long fileLength;

    private long lastModifiedDate;

    private String filePath;

    /**
     * This is a configuration key, not a path: its string value names the file whose changes
     * trigger a reload.
     */
    private static final String FILE_PATH = "/devon/service-control/src";

    private LServiceControl() {
        initialize();
    }

    /**
     * A failed load is logged and not rethrown, so creating the singleton never fails. The group
     * rule map then stays as initialised (empty).
     */
    private void initialize() {
        try {
            LConfiguration conf = LConfiguration.getInstance();
            conf.addObserver(this);
            refresh();
        } catch (DevonException e) {
            LLog.devon.write(LLogUtils.toDefaultLogForm(this.getClass()
                    .getName(), "initialize()", LLogUtils
                    .getBundleMessage("FRM_CTR_011")
                    + " : " + e));
        }

    }

    // 모든 설정을 다시 읽는다.
    private void refresh() throws DevonException {
        // When service control is disabled, groupRuleMap keeps whatever it held before; the caches
        // are reset only in the enabled branch.
        prop = new LServiceControlConfigManager();

        if (prop.getGlobalEnabled()) {
            // loadAll already replaces both caches. They are replaced again after the new map is
            // in place, so no cached lookup can come from the old rules.
            groupRuleMap = (Map) loadAll();
            serviceMap = new LinkedHashMap();
            serviceControlYnMap = new LinkedHashMap();
        }

        // The snapshot is taken whether or not service control is enabled. For a missing file,
        // File reports length 0 and lastModified 0, and a later change is still detected.
        File file = new File(LConfiguration.getInstance().getString(
                LServiceControl.FILE_PATH, ""));
        filePath = file.getAbsolutePath();
        fileLength = file.length();
        lastModifiedDate = file.lastModified();
    }

    public static LServiceControl getInstance() {
        return SINGLETON;
    }

    /**
     * Passing a null group rule name makes the handler keep every group rule in the file.
     */
    private void parse(File file, Map groupRuleMap) throws DevonException {
        parse(file, groupRuleMap, null);
    }

    /**
     * groupRuleName 에 해당하는 것을 file 에서 찾기위한 ruleName 과 파일경로를 이용한 검색을 담당함
     *
     * @param file
     * @param groupRuleMap
     * @param groupRuleName
     * @throws DevonException
     */
    private void parse(File file, Map groupRuleMap, String groupRuleName)
            throws DevonException {
        // Any parser or handler failure is rethrown as DevonException FRM_CTR_012 carrying the
        // file's absolute path.
        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            SAXParser parser = factory.newSAXParser();
            LServiceControlSaxHandler handler = new LServiceControlSaxHandler(
                    getPrefix(file), file.getAbsolutePath(), groupRuleMap);

            // Limits the handler to the single named group rule; load uses this to read one rule
            // from a file.
            if (groupRuleName != null) {
                handler.setOneGroupRule(groupRuleName);
            }
            parser.parse(file, handler);
        } catch (Exception e) {
            LExceptionPitcher
                    .throwDevonException(
                            "FRM_CTR_012",
                            new String[] { file.getAbsolutePath() },
                            this.getClass(),
                            "parse(File file, Map groupRuleMap, String groupRuleName)",
                            e);
        }
    }

    /**
     * Builds the key prefix from the file's path relative to the global directory. For example,
     * with directory /cfg, the remainder /sub/rules after the extension is removed becomes
     * sub/rules/. The path must start with the directory, because the prefix is cut off by length.
     */
    private String getPrefix(File file) {
        String globalDir = prop.getGlobalDirectory();
        String filePath = file.getAbsolutePath();
        String result = filePath.substring(globalDir.length());
        result = LFileUtil.getWithoutExtension(result);
        // Windows backslashes are turned into "/" so that prefixes look the same on every
        // platform.
        Pattern dosSeperator = Pattern.compile("\\\\");
        result = dosSeperator.matcher(result).replaceAll(SEPERATOR);
        if (result.startsWith(SEPERATOR)) {
            result = result.substring(1);
        }

        if (!result.endsWith(SEPERATOR)) {
            result += SEPERATOR;
        }
        return result;
    }

    /**
     * 설정 디렉터리의 모든 xml 파일을 파싱하여 그룹 규칙 Map 을 리턴한다. 호출될 때마다 prop 객체를 새로
     * 생성한다.
     *
     * @return Map
     * @throws DevonException
     */
    @Override
    public Object loadAll() throws DevonException {
        // Returns null, not an empty map, when service control is disabled. It returns an empty
        // map when the directory is missing or is not a directory.
        Map result = null;
        // prop is replaced here as well, so any caller of loadAll also picks up the current
        // configuration.
        prop = new LServiceControlConfigManager();

        if (prop.getGlobalEnabled()) {
            serviceMap = new LinkedHashMap();
            serviceControlYnMap = new LinkedHashMap();
            result = new LinkedHashMap();

            LServiceControlConfigManager config = new LServiceControlConfigManager();
            String directory = config.getGlobalDirectory();
            File folder = new File(directory);
            if (folder == null || !folder.isDirectory()) {
                return result;
            }

            List files = LFileUtil.listFiles(folder, new LExtensionFileFilter(
                    "xml"), true);
            Iterator i = files.iterator();

            // Every XML file is parsed into the same result map, and the keys are qualified by
            // each file's prefix.
            while (i.hasNext()) {
                File file = (File) i.next();
                parse(file, result);
            }
            return result;
        } else {
            return result;
        }
    }

    /**
     * 기능 : groupRuleId 에 해당하는 LGroupRuleModel 객체를 생성해서 Map에 담아 리턴한다.
     * 만약 groupRuleId 에 해당하는 LGroupRuleModel 을 찾을 수 없다면 예외를 발생시킨다.
     *
     * @param args
     *            Object[]
     * @return Object
     * @throws DevonException
     */
    @Override
    public Object load(String spec, Object[] args) throws DevonException {
        // With no arguments this returns the same result as loadAll. With one argument it reads a
        // single group rule. With more than one argument it returns null without loading.
        Map result = null;
        if (args == null || args.length == 0) {
            result = (Map) loadAll();
        } else if (args.length == 1) {
            if (prop.getGlobalEnabled()) {
                // The id is the rule file's path below the global directory without .xml, followed
                // by the group rule name. For example, with path part sales/orders, the file read
                // is <dir>/sales/orders.xml.
                String groupRuleId = (String) args[0];
                if (groupRuleId.startsWith(SEPERATOR)) {
                    groupRuleId = groupRuleId.substring(1);
                }

                String groupRuleName = LFileUtil.getFileNameChop(groupRuleId);
                String tmpPath = LFileUtil.getFilePathChop(groupRuleId);
                if (tmpPath.endsWith(SEPERATOR)) {
                    tmpPath = tmpPath.substring(0, tmpPath
                            .lastIndexOf(SEPERATOR));
                }
                String filePath = getInstance().getProp()
                        .getGlobalDirectory()
                        + SEPERATOR + tmpPath + ".xml";

                File file = new File(filePath);
                // A missing file raises FRM_CTR_013. A file that yields no matching group rule
                // raises FRM_CTR_014 with the id, name and path.
                if (!(file.exists() && file.isFile())) {
                    LExceptionPitcher.throwDevonException("FRM_CTR_013",
                            new String[] { filePath }, this.getClass(),
                            "load(String spec, Object[] args)");
                }
                result = new LinkedHashMap();
                parse(file, result, groupRuleName);
                if (result.size() == 0) {
                    LExceptionPitcher.throwDevonException("FRM_CTR_014",
                            new String[] { groupRuleId, groupRuleName, filePath },
                            this.getClass(), "load(String spec, Object[] args)");
                }
            } else {
                // With one argument and service control disabled, this branch raises FRM_CTR_001.
                LExceptionPitcher.throwDevonException("FRM_CTR_001",
                        new String[] {
                                (args == null) ? "null" : args.length + "",
                                "0 or 1" }, this.getClass(),
                        "load(String spec, Object[] args)");
            }
        }
        return result;
    }

    /**
     * groupRule 에 설정된 조건 검사를 수행하고 그 결과를 LGroupRuleResult 에 담아 리턴한다. 만약, Group
     * Rule 에 포함 된 Rule 이 모두 실패하면 이 Rule 의 디폴트 Method가 resultMethod에 설정된다.
     *
     * @param groupRule
     *            LGroupRuleModel
     * @param serviceId
     *            String
     * @return LGroupRuleResult
     * @throws DevonException
     */
    private LGroupRuleResult checkGroupRule(LGroupRuleModel groupRule,
            String serviceId) throws DevonException {
        // The group's fallback method: its own method, or the global method when none is set. It
        // stays the result when no rule passes.
        String resultMethod = getGlobalMethod(groupRule);
        boolean resultYn = false;
        List ruleRefs = groupRule.getRuleRefs();
        List ruleResultList = new ArrayList();
        LRuleResult lastRuleResult = null;

        // Rules are tried in reference order, and the first valid rule decides the method. Every
        // rule tried up to that point is recorded so that afterCheck and logging can see it.
        for (int i = 0; i < ruleRefs.size(); i++) {
            String ruleName = (String) ruleRefs.get(i);
            LRuleResult ruleResult = checkRule(groupRule.getName(), ruleName,
                    serviceId);
            ruleResultList.add(ruleResult);
            if (ruleResult.isValid()) {
                lastRuleResult = ruleResult;
                resultMethod = ruleResult.getResultMethod();
                resultYn = true;
                break;
            }
        }
        LGroupRuleResult result = new LGroupRuleResult();
        result.setGroupRuleName(groupRule.getName());
        result.setLastRuleResult(lastRuleResult);
        result.setResultMethod(resultMethod);
        result.setRuleResultList(ruleResultList);
        result.setResultYn(resultYn);

        return result;
    }

    /**
     * 해당 서비스가 적용대상일 때, 적용대상 LServiceResult 에 결과를 담아서 리턴한다. 적용대상일 때만 로그를
     * 남긴다.
     *
     * @param serviceId
     * @return
     * @throws DevonException
     */
    public LServiceResult checkService(String serviceId)
            throws DevonException {
        // For non-targets and when the feature is disabled, the result is allowed and nothing is
        // logged.
        LServiceResult result = new LServiceResult();
        result.setServiceId(serviceId);
        boolean allowYn = true;

        if (prop.getGlobalEnabled()) {
            if (!isServiceControlYn(serviceId)) {
                result.setAllowYn(allowYn);
                return result;
            }

            String globalMethod = prop.getGloblMethod();
            String anotherGlobalMethod;

            // Any global method other than "allow" makes "allow" the opposite method. The loop
            // looks for the first group rule that overrides the global default.
            if ("allow".equals(globalMethod)) {
                anotherGlobalMethod = "deny";
            } else {
                anotherGlobalMethod = "allow";
            }

            List groupRuleList = getGroupRuleList(serviceId);
            if (groupRuleList.size() > 0) {
                List groupRuleResultList = new ArrayList();
                LGroupRuleResult lastResult = null;
                boolean flag = false;
                // Disabled or out-of-period group rules are skipped and not recorded. Evaluation
                // stops at the first result whose method is the opposite of the global one.
                // Example: global deny, rule A yields deny and rule B yields allow, so B becomes
                // the last result and the service is allowed.
                for (int i = 0; i < groupRuleList.size(); i++) {
                    LGroupRuleModel groupRule = (LGroupRuleModel) groupRuleList
                            .get(i);

                    if (!isGroupRuleEnabled(groupRule)) {
                        continue;
                    }

                    LGroupRuleResult groupRuleResult = checkGroupRule(
                            groupRule, serviceId);
                    groupRuleResultList.add(groupRuleResult);
                    if (anotherGlobalMethod.equals(groupRuleResult
                            .getResultMethod())) {
                        flag = true;
                        lastResult = groupRuleResult;
                        break;
                    }
                }
                result.setGroupRuleResultList(groupRuleResultList);
                if (groupRuleResultList.size() > 0) {
                    // When no group rule overrode the default, the first evaluated group rule's
                    // result is the reported decision.
                    if (!flag) {
                        lastResult = (LGroupRuleResult) groupRuleResultList
                                .get(0);
                    }
                    result.setLastGroupResult(lastResult);
                    result.setAllowYn(getBooleanByMethod(lastResult
                            .getResultMethod()));
                    result.setRestulYn(true);
                } else {
                    // No group rule was enabled, so the global method decides and the result is
                    // marked as not coming from a rule.
                    result.setAllowYn(getBooleanByMethod(globalMethod));
                    result.setRestulYn(false);
                }
            } else {
                result.setAllowYn(getBooleanByMethod(globalMethod));
                result.setRestulYn(false);
            }

            // The allow flag is set once more from the result's method: only "deny" leaves it
            // false, and this value replaces the earlier ones.
            if ("deny".equals(result.getResultMethod())) {
                allowYn = false;
            }
            result.setAllowYn(allowYn);

            LServiceControlLog.write(result);
        } else {
            result.setAllowYn(allowYn);
        }

        return result;
    }

    // ruleName 에 해당하는 규칙을 검사한다.
    private LRuleResult checkRule(String groupRuleName, String ruleName,
            String serviceId) throws DevonException {
        // An unknown rule name raises FRM_CTR_015 naming both the rule and the group rule that
        // refers to it.
        if (!prop.getRuleMap().containsKey(ruleName)) {
            LExceptionPitcher
                    .throwDevonException(
                            "FRM_CTR_015",
                            new String[] { ruleName, groupRuleName },
                            this.getClass(),
                            "checkRule(String groupRuleName, String ruleName, String serviceId)");
        }
        LRuleModel ruleModel = prop.getRule(ruleName);
        List conditionList = ruleModel.getConditionRefList();

        ArrayList conditionResultList = new ArrayList();
        boolean isValid = true;
        // Conditions run in order and stop at the first failure, which is still recorded. A rule
        // with no conditions counts as valid.
        for (int i = 0; i < conditionList.size(); i++) {
            LConditionRefModel conditionRefModel = (LConditionRefModel) conditionList
                    .get(i);
            String conditionRefName = conditionRefModel.getName();
            Map paramMap = conditionRefModel.getParamMap();

            String conditionClass = prop.getCondition(conditionRefName)
                    .getClassName();
            // A new condition object is built per check through a (serviceId, conditionRefName)
            // constructor, so no condition state carries over between calls.
            LAbstractCondition condition = (LAbstractCondition) LClassUtils
                    .getInstance(conditionClass, new Class[] { String.class,
                            String.class },
                            new String[] { serviceId, conditionRefName },
                            LAbstractCondition.class);

            LConditionResult conditionResult = condition.check(paramMap);
            conditionResult.setTitle(prop.getCondition(conditionRefName)
                    .getTitle());
            conditionResult.setMessage(conditionRefModel.getMessage());
            conditionResultList.add(conditionResult);

            if (!conditionResult.isValid()) {
                isValid = false;
                break;
            }
        }

        LRuleResult result = new LRuleResult();
        result.setRuleName(ruleName);
        result.setGroupRuleName(groupRuleName);
        result.setMethod(ruleModel.getMethod());
        result.setConditionResultList(conditionResultList);
        result.setValid(isValid);
        if (isValid) {
            result.setResultMethod(ruleModel.getMethod());
        } else {
            // "none" marks a failed rule; checkGroupRule reads the method only from valid rules.
            result.setResultMethod("none");
        }

        return result;
    }

    /**
     * groupRuleModel의 method를 리턴한다. 만약에 설정되지 않았거나 'none'으로 설정된 것이라면,
     * global.method 의 설정값을 리턴한다. 만약에 global.method 도 설정되지 않았거나, 'none'으로 설정되어
     * 있는 경우에는 예외를 발생시킨다.
     *
     * @param groupRule
     *            LGroupRuleModel
     * @return String
     * @throws DevonException
     */
    private String getGlobalMethod(LGroupRuleModel groupRule)
            throws DevonException {
        // A group's own method is returned without being checked against allow/deny. Only the
        // global fallback must be exactly "allow" or "deny", otherwise FRM_CTR_016 is raised.
        String method = groupRule.getMethod();
        if (LNullUtils.isNone(method)) {
            method = prop.getGloblMethod();
            if (LNullUtils.isNone(method)
                    || !("allow".equals(method) || "deny".equals(method))) {
                LExceptionPitcher.throwDevonException("FRM_CTR_016",
                        new String[] { groupRule.getName() }, this.getClass(),
                        "getGlobalMethod(LGroupRuleModel groupRule)");
            }
        }
        return method;
    }

    /**
     * serviceId에 해당하는 서비스가 속한 그룹을 참조하는 그룹 규칙 목록을 리턴한다. 계산된 목록은
     * serviceMap 에 보관된다.
     *
     * @param serviceId
     * @return
     */
    synchronized List getGroupRuleList(String serviceId) {
        // Synchronized because checks can share the cache. A group rule qualifies when any of its
        // group references is one of the service's groups.
        if (!serviceMap.containsKey(serviceId)) {
            List groupList = getGroupList(serviceId);
            List groupRuleList = new ArrayList();

            Iterator groupRuleIter = groupRuleMap.keySet().iterator();
            while (groupRuleIter.hasNext()) {
                LGroupRuleModel groupRuleModel = (LGroupRuleModel) groupRuleMap
                        .get(groupRuleIter.next());
                List groupRefs = groupRuleModel.getGroupRefs();
                for (int i = 0; i < groupList.size(); i++) {
                    // A group rule that refers to several groups the service belongs to is added
                    // only once.
                    if (groupRefs.contains(groupList.get(i))) {
                        groupRuleList.add(groupRuleModel);
                        break;
                    }
                }
            }
            serviceMap.put(serviceId, groupRuleList);
        }

        return (List) serviceMap.get(serviceId);
    }

    // serviceId 가 속한 그룹 이름 목록을 리턴한다.
    private List getGroupList(String serviceId) {
        // Group map values are wildcard patterns of service ids. A group counts only if the id
        // also matches the global target, so a non-target id gets no groups.
        Map groupMap = prop.getGroupMap();
        List groupList = new ArrayList();

        Iterator groupIter = groupMap.keySet().iterator();
        while (groupIter.hasNext()) {
            String groupName = (String) groupIter.next();
            String groupService = (String) groupMap.get(groupName);

            if (matches(serviceId, groupService) && isTarget(serviceId)) {
                groupList.add(groupName);
            }
        }

        return groupList;
    }

    /**
     * 서비스 컨트롤 적용 대상인지의 여부를 리턴한다. 한 번 계산된 결과는 serviceControlYnMap 에
     * 보관된다.
     *
     * @param serviceId
     * @return
     */
    protected synchronized boolean isServiceControlYn(String serviceId) {
        // Caches isTarget per id, so a changed target pattern takes effect only after the caches
        // are rebuilt.
        if (!serviceControlYnMap.containsKey(serviceId)) {
            if (isTarget(serviceId)) {
                serviceControlYnMap.put(serviceId, new Boolean(true));
            } else {
                serviceControlYnMap.put(serviceId, new Boolean(false));
            }
        }
        return ((Boolean) serviceControlYnMap.get(serviceId)).booleanValue();
    }

    /**
     * Uses a full match, so the pattern must cover the whole id, not just a part of it.
     */
    private boolean matches(String serviceId, String services) {
        Pattern p = LWildcardAnalyzer.compileWildcardPattern(services, true);
        Matcher m = p.matcher(serviceId);
        return m.matches();
    }

    // 정책이 사용유무와 사용 기간과 관련하여 이 메소드를 호출한 시점에 적용대상인지를 리턴한다.
    private boolean isGroupRuleEnabled(LGroupRuleModel groupRule)
            throws DevonException {
        // Boolean.parseBoolean treats anything other than a case-insensitive "true", including
        // null, as disabled.
        boolean enabled = Boolean.parseBoolean(groupRule.getEnabled());

        if (enabled) {
            Calendar now = Calendar.getInstance();
            if (LNullUtils.notNone(groupRule.getDuration())) {
                // Duration has the form FROM-TO, each in yyyyMMddHHmm. A value that does not split
                // into exactly two parts raises FRM_CTR_001, and an unparsable date raises a
                // runtime exception FRM_CTR_018.
                String[] fromTo = (groupRule.getDuration().trim()).split("-");

                if (fromTo.length != 2) {
                    LExceptionPitcher.throwDevonException("FRM_CTR_001",
                            new String[] { groupRule.getName(),
                                    groupRule.getFilePath() }, this.getClass(),
                            "isGroupRuleEnabled(LGroupRuleModel groupRule)");
                }

                String from = fromTo[0].trim();
                String to = fromTo[1].trim();

                DateFormat dateformat = new SimpleDateFormat("yyyyMMddHHmm",
                        LLocale.getLocale());
                Date fromDate = null;
                Date toDate = null;
                try {
                    fromDate = dateformat.parse(from);
                    toDate = dateformat.parse(to);
                } catch (ParseException e) {
                    LExceptionPitcher
                            .throwRuntimeException(
                                    "FRM_CTR_018",
                                    new String[] { from, to,
                                            groupRule.getName(),
                                            groupRule.getFilePath() },
                                    this.getClass(),
                                    "isGroupRuleEnabled(LGroupRuleModel groupRule)",
                                    e);
                }

                Calendar fromCal = Calendar.getInstance();
                fromCal.setTime(fromDate);
                Calendar toCal = Calendar.getInstance();
                toCal.setTime(toDate);

                // 기준일이 fromDate 보다 이전이거나, toDate 보다 이후이면 false
                if (fromCal.after(now) || toCal.before(now)) {
                    return false;
                } else {
                    return true;
                }
            } else {
                return true;
            }
        } else {
            return false;
        }
    }

    /**
     * 이 객체를 이용한 조건 체크 이후에 이 메소드를 호출해야 한다. 왜냐하면 result 에 결과값과 파라미터값이 담겨있기
     * 때문이다. 검사된 조건 중 LAfterConditionCheckIF 를 구현한 조건의 afterCheck 를 호출한다. 이 과정에서
     * 파라메터 값이 바뀌어도 그 값에 따라 결과값을 바꾸지는 않는다.
     *
     * @param serviceId
     * @throws DevonException
     */
    public void afterCheck(String serviceId, LServiceResult result)
            throws DevonException {
        // Takes the result returned by checkService for the same id, since it walks the condition
        // results that call recorded.
        if (!prop.getGlobalEnabled()) {
            return;
        }

        if (!isServiceControlYn(serviceId)) {
            return;
        }

        List groupRuleResultList = result.getGroupRuleResultList();
        for (int i = 0; i < groupRuleResultList.size(); i++) {
            LGroupRuleResult groupRuleResult = (LGroupRuleResult) groupRuleResultList
                    .get(i);
            List ruleResultList = groupRuleResult.getRuleResultList();
            for (int j = 0; j < ruleResultList.size(); j++) {
                LRuleResult ruleResult = (LRuleResult) ruleResultList.get(j);
                List conditionResultList = ruleResult.getConditionResultList();

                // Visits every recorded condition, including ones from rules that failed and the
                // condition that failed, and builds a fresh instance of each. Changes the hook
                // makes to the parameter map do not alter the recorded decision.
                for (int k = 0; k < conditionResultList.size(); k++) {
                    LConditionResult conditionResult = (LConditionResult) conditionResultList
                            .get(k);
                    String conditionRefName = conditionResult
                            .getConditionRefName();
                    String conditionClass = prop
                            .getCondition(conditionRefName).getClassName();

                    LAbstractCondition condition = (LAbstractCondition) LClassUtils
                            .getInstance(conditionClass, new Class[] {
                                    String.class, String.class }, new String[] {
                                    serviceId, conditionRefName },
                                    LAbstractCondition.class);

                    if (condition instanceof LAfterConditionCheckIF) {
                        Map param = conditionResult.getParamMap();
                        ((LAfterConditionCheckIF) condition).afterCheck(param);
                    }
                }
            }
        }
    }

    public LServiceControlConfigManager getProp() {
        return prop;
    }

    public boolean isEnabled() {
        return prop.getGlobalEnabled();
    }

    /**
     * Service Control 설정값에 따라서 결과 값 클래스에 정의된 동작을 한다. 적용대상 서비스가 아닐 때는 아무 동작도 하지
     * 않는다.
     * @param result
     *            LServiceResult
     * @throws DevonException
     */
    public void processDeny(Object request, Object response, String serviceId,
            LServiceResult result) throws DevonException {
        // For a target id, the message from getMessage is handed, with the request and response,
        // to a new instance of the configured global result class. The message is empty unless the
        // decision is deny.
        if (!isServiceControlYn(serviceId)) {
            return;
        }
        String message = getMessage(serviceId, result);
        String resultClassName = prop.getGlobalResultClass();

        LServiceControlResultIF resultInstance = (LServiceControlResultIF) LClassUtils
                .getInstance(resultClassName, LServiceControlResultIF.class);

        resultInstance.execute(request, response, message);
    }

    /**
     * 적용대상이 아닌 경우에는 빈 문자열이 리턴된다.
     *
     * @param result
     * @return
     */
    public String getMessage(String serviceId, LServiceResult result)
            throws DevonException {
        // A message is produced only for a deny decision. When no rule decided it, or the deciding
        // group rule had no valid rule, the global default message is used.
        if (!isServiceControlYn(serviceId)) {
            return "";
        }
        String message = "";

        if (result != null && prop.getGlobalEnabled()) {
            String resultMethod = result.getResultMethod();
            if ("deny".equals(resultMethod)) {
                if (result.isResultYn()) {
                    StringBuffer buf = new StringBuffer();
                    LGroupRuleResult groupRuleResult = result
                            .getLastGroupResult();

                    if (groupRuleResult.isResultYn()) {
                        LRuleResult ruleResult = groupRuleResult
                                .getLastRuleResult();
                        List conditionResultList = ruleResult
                                .getConditionResultList();

                        // Lists the winning rule's conditions as "[title]message" lines joined by
                        // newlines. For example, titles T1 and T2 give "[T1]m1\n[T2]m2", with no
                        // trailing newline.
                        for (int i = 0; i < conditionResultList.size(); i++) {
                            LConditionResult conditionResult = (LConditionResult) conditionResultList
                                    .get(i);
                            buf.append("[" + conditionResult.getTitle() + "]"
                                    + makeMessage(conditionResult.getMessage()));
                            if (i < conditionResultList.size() - 1) {
                                buf.append("\n");
                            }
                        }
                        message = buf.toString();
                    } else {
                        message = makeMessage(prop.getGlobalDefaultMessage());
                    }
                } else {
                    message = makeMessage(prop.getGlobalDefaultMessage());
                }
            }
        } else {
            message = "";
        }
        return message;
    }

    /**
     * With an empty message ref the text is returned unchanged. Otherwise the spec and the text
     * are passed to LMessage and its result is returned.
     */
    private String makeMessage(String message) {
        String messageSpec = prop.getGlobalMessageRef();
        if ("".equals(messageSpec)) {
            return message;
        } else {
            return LMessage.getInstance().getMessage(messageSpec, message);
        }
    }

    protected Map getGroupRuleMap() {
        return groupRuleMap;
    }

    /**
     * Swaps the rules and resets both caches under the instance lock, the same lock the caching
     * methods use, so lookups never mix the old and new rules.
     */
    protected void setGroupRuleMap(Map groupRuleMap) {
        synchronized (this) {
            this.serviceMap = new LinkedHashMap();
            this.serviceControlYnMap = new LinkedHashMap();
            this.groupRuleMap = groupRuleMap;
        }
    }

    private boolean isTarget(String serviceId) {
        String target = prop.getGlobalTarget();
        Pattern p = LWildcardAnalyzer.compileWildcardPattern(target, true);
        Matcher m = p.matcher(serviceId);
        return m.matches();
    }

    /**
     * Maps "allow" to true and "deny" to false. Any other value, including null, raises
     * FRM_CTR_026.
     */
    private boolean getBooleanByMethod(String method) throws DevonException {
        boolean result = true;
        if ("allow".equals(method)) {
            result = true;
        } else if ("deny".equals(method)) {
            result = false;
        } else {
            LExceptionPitcher.throwDevonException("FRM_CTR_026",
                    new String[] { method }, this.getClass(),
                    "getBooleanByMethod(String method)");
        }
        return result;
    }

    /**
     * the configuration file has been updated, so that the update method is
     * called.
     *
     * @see java.util.Observer#update(java.util.Observable, java.lang.Object)
     */
    @Override
    public void update(Observable o, Object arg) {
        // Runs on each LConfiguration notification but reloads only when the configured file's
        // path, modification time or length differs from the snapshot. A reload failure is
        // rethrown as a runtime exception.
        try {
            File file = new File(LConfiguration.getInstance().getString(FILE_PATH, ""));
            if (!file.getAbsolutePath().equals(filePath)
                    || file.lastModified() != lastModifiedDate
                    || file.length() != fileLength) {
                refresh();
            }
        } catch (DevonException e) {
            LExceptionPitcher.throwRuntimeException("FRM_CTR_010", this
                    .getClass(), "update(Observable o, Object arg)", e);
        }
    }
}
