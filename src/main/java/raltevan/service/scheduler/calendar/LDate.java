/*
 * Holds a date as year, zero-based month (as java.util.Calendar counts them) and day, plus an
 * optional memorial label. Validity and month-end checks pass the fields through a lenient
 * Calendar, and the day of week is computed lazily and then cached. Equality, hashing and ordering
 * all reduce to the number built by hashCode, so list lookups match dates by value.
 */
package raltevan.service.scheduler.calendar;

import java.util.Calendar;
import java.util.List;

public class LDate implements Comparable
{
	private final int year;
	private final int month;
	private final int day;

	private int     dayOfWeek = -1;
	private String  memorial;

	public LDate(int year, int month, int day)
	{
		this.year = year;
		this.month = month;
		this.day = day;
	}

	private LDate(int year, int month, int day, int dayOfWeek)
	{
		this.year = year;
		this.month = month;
		this.day = day;
		this.dayOfWeek = dayOfWeek;
	}

	public LDate(Calendar calendar)
	{
		this(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.DAY_OF_WEEK));
	}

	public LDate(LCalendar lCalendar)
	{
		this(lCalendar.getYear(), lCalendar.getMonth(), lCalendar.getDay(), lCalendar.getDayOfWeek());
	}

	/**
	 * A lenient Calendar rolls overflowing fields forward, so any change means a field was out of
	 * range: month 1, day 30 becomes a March date and the check fails.
	 */
	public boolean isValid()
	{
		Calendar calendar = Calendar.getInstance();
		calendar.set(year, month, day);

		int anYear = calendar.get(Calendar.YEAR);
		int anMonth = calendar.get(Calendar.MONTH);
		int anDay = calendar.get(Calendar.DAY_OF_MONTH);

		return (year == anYear && month == anMonth && day == anDay);
	}

	public static LDate getCurrentLDate()
	{
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		return new LDate(calendar);
	}

	// 월별 마지막日.
	public int getLastDay()
	{
		return getLastLDate().getDay();
	}

	// 월별 마지막日의 인스턴스.
	public LDate getLastLDate()
	{
		Calendar calendar = Calendar.getInstance();
		calendar.set(year, month, day);

		// Stepping to the first of next month and back one day gives this month's last day
		// whatever its length: month 1, day 10 of 2024 goes to March 1, then February 29.
		calendar.add(Calendar.MONTH, 1);
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		calendar.add(Calendar.DATE, -1);

		return new LDate(calendar);
	}

	public boolean isLastDay()
	{
		return equals(getLastLDate());
	}

	public String toString()
	{
		return LFormatter.toString(this);
	}

	public int getDay()
	{
		return day;
	}

	public int getMonth()
	{
		return month;
	}

	public int getYear()
	{
		return year;
	}

	public int getDayOfWeek()
	{
		// -1 marks the day of week as not yet computed; the first call fills it in from Calendar.
		if (dayOfWeek == -1)
		{
			Calendar calendar = Calendar.getInstance();
			calendar.set(year, month, day);

			dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
		}
		return dayOfWeek;
	}

	public boolean isSunday()
	{
		return (getDayOfWeek() == Calendar.SUNDAY);
	}

	public boolean isSaturaday()
	{
		return (getDayOfWeek() == Calendar.SATURDAY);
	}

	public String getMemorial()
	{
		return memorial;
	}

	public void setMemorial(String memorial)
	{
		this.memorial = memorial;
	}

	public int compareTo(Object o)
	{
		if (o != null && o instanceof LDate)
		{
			return this.hashCode() - o.hashCode();
		}
		return -1; // 자기자신보다 크다.
	}

	public boolean equals(Object obj)
	{
		if (obj instanceof LDate)
		{
			LDate anLDate = (LDate) obj;
			if (hashCode() == anLDate.hashCode())
			{
				return true;
			}
		}
		return false;
	}

	public int hashCode()
	{
		// Zero-padding makes the date one number, e.g. 2024, month 1, day 5 gives 20240105, whose
		// Integer hash is the value itself; compareTo subtracts these numbers, so later dates
		// compare greater.
		String date = new StringBuilder(String.valueOf(year)).append((month < 10 ? "0" : "")).append(month).append((day < 10 ? "0" : "")).append(day).toString();

		return new Integer(date).hashCode();
	}

	public boolean isExistIn(List list)
	{
		return list.contains(this);
	}

	/**
	 * Returns the list's own matching element rather than this, so a memorial stored on it comes
	 * back with it.
	 */
	public LDate getExistIn(List list)
	{
		int index = list.indexOf(this);
		return (index == -1 ? null : (LDate)list.get(index));
	}

}
