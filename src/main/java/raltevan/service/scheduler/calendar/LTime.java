/*
 * Holds an hour, minute and second taken from raw values, from a Calendar's 24-hour fields or from
 * an LCalendar, and compares times by value.
 */
package raltevan.service.scheduler.calendar;

import java.util.Calendar;

public class LTime implements Comparable
{
	private int hour;
	private int minute;
	private int second;

	public LTime(int hour, int minute, int second)
	{
		this.hour = hour;
		this.minute = minute;
		this.second = second;
	}

	public LTime(Calendar calendar)
	{
		this(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND));
	}

	public LTime(LCalendar lCalendar)
	{
		this(lCalendar.getHour(), lCalendar.getMinute(), lCalendar.getSecond());
	}

	public int getHour()
	{
		return hour;
	}

	public int getMinute()
	{
		return minute;
	}

	public int getSecond()
	{
		return second;
	}

	/**
	 * Performs no range check; every time counts as valid.
	 */
	public boolean isValid()
	{
		return true;
	}

	public String toString()
	{
		return new StringBuilder("[").append(hour).append(" : ").append(minute).append(" : ").append(second).append("]").toString();
	}

	public int compareTo(Object o)
	{
		if (o == null)
		{
			return -1; // 자기자신보다 크다.
		}
		return this.hashCode() - o.hashCode();
	}

	public boolean equals(Object obj)
	{
		if (obj instanceof LTime)
		{
			LTime anLTime = (LTime) obj;
			if (hashCode() == anLTime.hashCode())
			{
				return true;
			}
		}
		return false;
	}

	public int hashCode()
	{
		// Each field is zero-padded to two digits, so 9:05:30 becomes 090530, read as the number
		// 90530; equality and compareTo both use this number, so later times compare greater.
		String time = new StringBuilder((hour < 10 ? "0" : "")).append(hour).append((minute < 10 ? "0" : "")).append(minute)
		.append((second < 10 ? "0" : "")).append(second).toString();

		return new Integer(time).hashCode();
	}
}
