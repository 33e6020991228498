/*
 * Decides whether the current moment falls inside any of the configured date periods. check reads
 * the semicolon-separated from-to list from the param map, parses both ends with the given or
 * default pattern, and stops at the first period that contains the moment taken once at the start.
 * The verdict and that moment, as the current value, are passed to the base class's
 * makeConditionResult. Parse failures and any other exception are reported through
 * LExceptionPitcher.
 */
package raltevan.service.servicecontrol.condition.duration;

import devon.core.exception.LExceptionPitcher;
import devon.core.util.locale.LLocale;

import raltevan.service.servicecontrol.condition.LAbstractCondition;
import raltevan.service.servicecontrol.model.result.LConditionResult;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 기간 조건
 * <pre>
 * [사용법]
 *   ※ from, to의 기본 날자 형식은 "yyyy/MM/dd"이나 format을 지정하면, 지정한 format을 따른다.
 *   - from-to;from-to 형식으로 여러개의 기간을 지정할 수 있다.
 *   - (예)<value><![CDATA[2006/01/01-2006/02/08;2006/07/02-2006/09/01]]></value>
 * [필수 설정정보]
 *   - value : from-to;from-to    
 *           ex) <value><![CDATA[2006/01/01-2006/02/08;2006/07/02-2006/09/01]]></value>
 *   - format (optional) ex) <format><![CDATA[yyyy/MM/dd]]></format>
 * </pre>
 */
public class LDurationCondition extends LAbstractCondition
{
    /**
     * Fallback pattern when no format is given; an exact match against it also turns on the
     * end-of-day extension of each period's to-date.
     */
    private static final String DEFAULT_FORMAT = "yyyy/MM/dd"; 
  
    /**
     * 생성자
     * @param serviceId       서비스Id
     * @param conditionRefName 조건ref 이름
     */ 
    public LDurationCondition(String serviceId, String conditionRefName)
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
           // Insertion-ordered map of what was compared, handed to the result; its 'value' key is
           // null when nothing is configured and the checked instant otherwise.
           Map currentValueMap = new LinkedHashMap();
           // Each checked period overwrites this, so the verdict is that of the first matching
           // period or, if none matches, of the last period checked.
           boolean isValid = true; 

           // value      : from-to;from-to    
           // - ex) <value><![CDATA[2006/01/01-2006/02/08;2006/07/02-2006/09/01]]></value>
           // type(date) : yyyy/MM/dd (default)
           java.lang.String value = (java.lang.String)param.get("value");
           
           // DENY      
           if(value == null){
              currentValueMap.put("value" , null);
              isValid = false;
              result = super.makeConditionResult(conditionRefName, param, currentValueMap, isValid);
              return result;
           }
           
           // for format           
           java.lang.String format = (java.lang.String)param.get("format");
           if(format == null) 
             format = DEFAULT_FORMAT;           
           // Taken once so every period is compared with the same instant, which is also the
           // instant reported in the result.
           java.util.Calendar now = java.util.Calendar.getInstance();

           String [] values = value.split(";");
           for(int inx = 0; inx < values.length; inx++)
           { 
              // Each period is split on '-', so '2006/01/01-2006/02/08' gives from '2006/01/01'
              // and to '2006/02/08'; a period without '-' has no second part, and the index error
              // is caught by the outer handler.
              String [] fromTo = values[inx].trim().split("\\-");
              java.lang.String from = fromTo[0].trim();              
              java.lang.String to = fromTo[1].trim();
              java.text.DateFormat dateformat = new java.text.SimpleDateFormat(format.trim(), LLocale.getLocale());
              java.util.Date fromDate = null;
              java.util.Date toDate = null;
              try{
                fromDate = dateformat.parse(from);
                toDate = dateformat.parse(to);
              }catch(java.text.ParseException e){
                 LExceptionPitcher.throwRuntimeException("FRM_CTR_007",
                                                          new String[]{from, to},                                                           
                                                          this.getClass(),
                                                          "check(Map param)",
                                                          e);
              }
              java.util.Calendar fromCal = java.util.Calendar.getInstance();
              fromCal.setTime(fromDate);
              java.util.Calendar toCal = java.util.Calendar.getInstance();
              toCal.setTime(toDate);
              // With the default pattern the to-date parses to midnight, so adding a day and
              // taking off one millisecond moves it to the last millisecond of that day:
              // 2006/02/08 00:00:00.000 becomes 2006/02/08 23:59:59.999, and the whole last day
              // counts. Other patterns use the parsed instant as it is.
              if(DEFAULT_FORMAT.equals(format.trim()))
              {
                 toCal.add(java.util.Calendar.DAY_OF_MONTH, 1);
                 toCal.add(java.util.Calendar.MILLISECOND, -1);
              }
              
              // Both ends are inclusive: a period misses only if it starts after now or ends
              // before now.
              if(fromCal.after(now) || toCal.before(now))
              {
                 isValid = false;            
              }
              else
              {
                 isValid = true;
              }
              // Periods after the first match are neither parsed nor checked.
              if(isValid){
                 break; 
              }
           }
           
           //관리자 화면에 현재의 설정으로 과연 어느 시간이 일치되는지 보여줌.
           currentValueMap.put("value", now.getTime());
           result = super.makeConditionResult(conditionRefName, param, currentValueMap, isValid);
           return result;
        } 
        catch(Exception e)
        {   
           // Anything thrown in the try block, including what the parse handler raises, lands here
           // and is reported under FRM_CTR_005 with the condition's name.
           LExceptionPitcher.throwRuntimeException("FRM_CTR_005",
                                                   new String[]{"DurationCondition"},
                                                   this.getClass(),
                                                   "check(Map param)",
                                                   e);
        }  
       return result;
    } 
}
