/*
 * Translates between three-letter English month and weekday abbreviations and the numbers
 * java.util.Calendar uses, and renders LDate and LCalendar values as text with them. Four static
 * maps, filled once in the static block before any method can run, hold each direction for months
 * and weekdays. The lookup methods are plain map reads, and the toString methods chain them.
 */
package raltevan.service.scheduler.calendar;

import java.util.Calendar;
import java.util.HashMap;

public class LFormatter
{
	/**
	 * Keys are upper-case abbreviations and lookup is case-sensitive, so "Jan" finds nothing and
	 * the lookup method returns null.
	 */
	private static HashMap strToIntMonthMap     = new HashMap();
	private static HashMap strToIntDayOfWeekMap = new HashMap();

	private static HashMap intToStrMonthMap     = new HashMap();
	private static HashMap intToStrDayOfWeekMap = new HashMap();

	/**
	 * Months map to 0 through 11 to match Calendar.MONTH, while weekdays use Calendar's own
	 * constants (SUNDAY is 1, SATURDAY is 7), so both tables line up with values read from a
	 * Calendar.
	 */
	static
	{
		//월 매핑
		strToIntMonthMap.put("JAN", new Integer(0)); //1
		strToIntMonthMap.put("FEB", new Integer(1)); //2
		strToIntMonthMap.put("MAR", new Integer(2)); //3
		strToIntMonthMap.put("APR", new Integer(3)); //4
		strToIntMonthMap.put("MAY", new Integer(4)); //5
		strToIntMonthMap.put("JUN", new Integer(5)); //6
		strToIntMonthMap.put("JUL", new Integer(6)); //7
		strToIntMonthMap.put("AUG", new Integer(7)); //8
		strToIntMonthMap.put("SEP", new Integer(8)); //9
		strToIntMonthMap.put("OCT", new Integer(9)); //10
		strToIntMonthMap.put("NOV", new Integer(10)); //11
		strToIntMonthMap.put("DEC", new Integer(11)); //12

		//요일 매핑 
		strToIntDayOfWeekMap.put("SUN", new Integer(Calendar.SUNDAY)); //일
		strToIntDayOfWeekMap.put("MON", new Integer(Calendar.MONDAY)); //월
		strToIntDayOfWeekMap.put("TUE", new Integer(Calendar.TUESDAY)); //화
		strToIntDayOfWeekMap.put("WED", new Integer(Calendar.WEDNESDAY)); //수
		strToIntDayOfWeekMap.put("THU", new Integer(Calendar.THURSDAY)); //목
		strToIntDayOfWeekMap.put("FRI", new Integer(Calendar.FRIDAY)); //금
		strToIntDayOfWeekMap.put("SAT", new Integer(Calendar.SATURDAY)); //토

		//월 매핑
		intToStrMonthMap.put(new Integer(0), "JAN"); //1
		intToStrMonthMap.put(new Integer(1), "FEB"); //2
		intToStrMonthMap.put(new Integer(2), "MAR"); //3
		intToStrMonthMap.put(new Integer(3), "APR"); //4
		intToStrMonthMap.put(new Integer(4), "MAY"); //5
		intToStrMonthMap.put(new Integer(5), "JUN"); //6
		intToStrMonthMap.put(new Integer(6), "JUL"); //7
		intToStrMonthMap.put(new Integer(7), "AUG"); //8
		intToStrMonthMap.put(new Integer(8), "SEP"); //9
		intToStrMonthMap.put(new Integer(9), "OCT"); //10
		intToStrMonthMap.put(new Integer(10), "NOV"); //11
		intToStrMonthMap.put(new Integer(11), "DEC"); //12

		//요일 매핑 
		intToStrDayOfWeekMap.put(new Integer(Calendar.SUNDAY), "SUN"); //일
		intToStrDayOfWeekMap.put(new Integer(Calendar.MONDAY), "MON"); //월
		intToStrDayOfWeekMap.put(new Integer(Calendar.TUESDAY), "TUE"); //화
		intToStrDayOfWeekMap.put(new Integer(Calendar.WEDNESDAY), "WED"); //수
		intToStrDayOfWeekMap.put(new Integer(Calendar.THURSDAY), "THU"); //목
		intToStrDayOfWeekMap.put(new Integer(Calendar.FRIDAY), "FRI"); //금
		intToStrDayOfWeekMap.put(new Integer(Calendar.SATURDAY), "SAT"); //토

	}

	/**
	 * Returns null for any key not in the table.
	 */
	public static Integer strToIntMonth(String key)
	{
		return (Integer) strToIntMonthMap.get(key);
	}

	public static Integer strToIntDayOfWeek(String key)
	{
		return (Integer) strToIntDayOfWeekMap.get(key);
	}

	public static String intToStrMonth(Integer key)
	{
		return (String) intToStrMonthMap.get(key);
	}

	public static String intToStrDayOfWeek(Integer key)
	{
		return (String) intToStrDayOfWeekMap.get(key);
	}

	/**
	 * Produces year/MON/day/DOW with the day unpadded: 2024, month 1, day 5 on a Monday gives
	 * 2024/FEB/5/MON; a month outside 0 to 11 would be appended as the text null.
	 */
	public static String toString(LDate lDate)
	{
		return new StringBuilder(String.valueOf(lDate.getYear())).append("/").append(intToStrMonth(new Integer(lDate.getMonth())))
		.append("/").append(lDate.getDay()).append("/").append(intToStrDayOfWeek(new Integer(lDate.getDayOfWeek()))).toString();
	}

	/**
	 * Same date text, followed by two spaces and the unpadded time in brackets, e.g.
	 * 2024/FEB/5/MON  [9 : 5 : 0].
	 */
	public static String toString(LCalendar lCalendar)
	{
		return new StringBuilder(String.valueOf(lCalendar.getYear())).append("/").append(intToStrMonth(new Integer(lCalendar.getMonth())))
		.append("/").append(lCalendar.getDay()).append("/").append(intToStrDayOfWeek(new Integer(lCalendar.getDayOfWeek())))
		.append("  [").append(lCalendar.getHour()).append(" : ").append(lCalendar.getMinute())
		.append(" : ").append(lCalendar.getSecond()).append("]").toString();
	}

}
