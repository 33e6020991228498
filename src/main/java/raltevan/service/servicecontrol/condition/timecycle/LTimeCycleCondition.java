/*
 * Allows a service on days that match cron-like day-of-month, month and day-of-week fields. check
 * splits the configured value into semicolon-separated entries and turns each field into an LToken
 * with LCronParser. It then compares the current Calendar fields through containsInLToken, and the
 * first entry whose three fields all match ends the loop with an allow verdict. The checked
 * instant is recorded as the current value and the base class builds the result. Malformed entries
 * are reported under FRM_CTR_008 and any other failure in check under FRM_CTR_005.
 */
package raltevan.service.servicecontrol.condition.timecycle;

import devon.core.exception.DevonException;
import devon.core.exception.LExceptionPitcher;
import devon.core.util.parser.LCronParser;
import devon.core.util.parser.LToken;

import raltevan.service.servicecontrol.condition.LAbstractCondition;
import raltevan.service.servicecontrol.model.result.LConditionResult;

import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 요일/날짜 기반으로 서비스를 허용한다.
 * <pre>
 * [철학]
 *   - 날짜,월,요일을 CRON처럼, 동일한 표현으로 설정하는 조건.
 *   - CRON을 바탕으로 구현된 TIMECYCLE CONDITION    
 *   - (예) 1-5 2-7 1,3,5 : 3~8월(2~7) 1~5일 중 일,화,목(1,3,5) 요일에 허용.
 * [지원 요일]
 *   - 1,2,3,4,5,6,7 또는 *
 * [지원 날짜]
 *   ※ 여기서는 영어로 표기된 월,요일을 지원하지 않는다. 
 *   - 1~31 또는 *
 * [지원 월]
 *   ※ 여기서는 영어로 표기된 월,요일을 지원하지 않는다. 
 *   - 0~11 또는 *
 * [필수 설정정보]
 *   - value     : 날짜 월 요일 형식     
 *     *** ex) <value><![CDATA[* 1-6 1,5,7;1-5 2-7 1,3,5]]></value>            
 *      'value' has 3 cols.
 *       - 1 col : 1~31 or *
 *       - 2 col : 0~11(JAN~DEC) or *
 *       - 3 col : 1~7(SUN,MON,TUE,WED,THU,FRI,SAT) or *
 * </pre>
 */
public class LTimeCycleCondition extends LAbstractCondition
{
    /**
     * 생성자
     * @param serviceId       서비스Id
     * @param conditionRefName 조건ref 이름
     */
    public LTimeCycleCondition(String serviceId, String conditionRefName)
    {
       super(serviceId, conditionRefName);
    }
     
    /**
     * 루프문에서 하나라도 조건에 만족하면 ALLOW.     
     * @see raltevan.service.servicecontrol.condition.LAbstractCondition#check(java.util.Map)
     */
    public LConditionResult check(Map param)
    {
       LConditionResult result = null; 
       
       try{
           Map currentValueMap = new LinkedHashMap();
           // Stays false unless an entry matches, so a missing value, or entries that all miss,
           // give a deny verdict.
           boolean isValid = false; 
            
           java.lang.String value = (java.lang.String)param.get("value");
           
           // DENY      
           if(value == null){
              currentValueMap.put("value" , null);
              result = super.makeConditionResult(conditionRefName, param, currentValueMap, isValid);
              return result;
           }
           
           // One instant serves all entries and is also reported as the current value.
           java.util.Calendar now = java.util.Calendar.getInstance();
           
           String [] values = value.split(";");
           for(int inx = 0; inx < values.length; inx++)
           {                
              // Splits on each single whitespace character, so '* 1-6 1,5,7' gives three fields,
              // while a doubled space leaves an empty field, makes four, and gets the entry
              // rejected below.
              String [] list = values[inx].trim().split("\\s");
              int size = list.length;
              if(size != 3)
              {
                 LExceptionPitcher.throwRuntimeException("FRM_CTR_008",                                                          
                                                           new String[]{value},                                                           
                                                           this.getClass(),
                                                           "check(Map param)"
                                                           );    
              }  
              LToken memberDatesToken = null;
              LToken memberMonthsToken = null;
              LToken memberDaysOfWeekToken = null;
              try{
                // Bounds follow Calendar: months run 0-11 with January as 0, and days of week run
                // 1-7 with Sunday as 1, so '2-7' in the month field means the third to the eighth
                // month.
                memberDatesToken = LCronParser.parse(list[0], 1, 31);                 
                memberMonthsToken = LCronParser.parse(list[1], 0, 11);                
                memberDaysOfWeekToken = LCronParser.parse(list[2], 1, 7);                
              }
              catch(DevonException e)
              {
                 LExceptionPitcher.throwRuntimeException("FRM_CTR_008",                                                          
                                                         new String[]{value},                                                           
                                                         this.getClass(),
                                                         "check(Map param)",
                                                         e);
              } 
              // For '1-5 2-7 1,3,5', a day whose DATE is 3, MONTH is 2 and DAY_OF_WEEK is 3
              // matches all three fields and is allowed; with DAY_OF_WEEK 4 the third field
              // misses.
              int month = now.get(java.util.Calendar.MONTH);
              int date = now.get(java.util.Calendar.DATE);
              int dayofweek = now.get(java.util.Calendar.DAY_OF_WEEK);
              boolean containsMonth = this.containsInLToken(month, memberMonthsToken);
              boolean containsDate = this.containsInLToken(date, memberDatesToken);
              boolean containsDayofweek = this.containsInLToken(dayofweek, memberDaysOfWeekToken);
              
              if(containsMonth && containsDate && containsDayofweek){
                 isValid = true;
              }
              // Entries after the first match are neither parsed nor checked, so a malformed later
              // entry raises nothing in that case.
              if(isValid){
                 break;
              }                    
           }
           
           currentValueMap.put("value", now.getTime());
           result = super.makeConditionResult(conditionRefName, param, currentValueMap, isValid);
           return result;
        } 
        catch(Exception e)
        {   
           // Reached by anything thrown in the try block, including the FRM_CTR_008 reports raised
           // above, which are wrapped again under FRM_CTR_005.
           LExceptionPitcher.throwRuntimeException("FRM_CTR_005",
                                                   new String[]{"TimeCycleCondition"},
                                                   this.getClass(),
                                                   "check(Map param)",
                                                   e);
        }  
       return result;
    } 
    
    /**
     * An asterisk field matches any value; otherwise the calendar value is boxed and looked up
     * with List.contains, so a match depends on the token list holding Integer elements.
     */
    private boolean containsInLToken(int token, LToken ltoken)
    {
       if(ltoken.isAsterisk()){
          return true;
       }
       java.util.List tokens = ltoken.getTokens();
       Integer tokenObject = new Integer(token);
       return tokens.contains(tokenObject);
    }  
}
