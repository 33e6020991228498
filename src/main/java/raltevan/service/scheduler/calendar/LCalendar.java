package raltevan.service.scheduler.calendar;

import java.util.Calendar;

/**
 * A date and time of the scheduler, to the second.
 * <p>
 * getMonth() is zero-based like Calendar.MONTH and LDate, while getInstance(int, int, int, int,
 * int, int) takes the month as written in yyyyMMdd and in calendar files (1 = January). Ordering
 * uses the whole date and time.
 * </p>
 *
 * @see LDate
 * @see LTime
 */
public class LCalendar implements Comparable<LCalendar> {

	private final Calendar calendar;

	private String memorial;

	private LCalendar(Calendar calendar) {
		calendar.set(Calendar.MILLISECOND, 0);
		this.calendar = calendar;
	}

	/**
	 * The current time, without its milliseconds.
	 */
	public static LCalendar getInstance() {
		return new LCalendar(Calendar.getInstance());
	}

	/**
	 * The given date (zero-based month, as LDate keeps it) at the given time.
	 */
	public static LCalendar getInstance(LDate lDate, LTime lTime) {
		Calendar calendar = Calendar.getInstance();
		calendar.set(lDate.getYear(), lDate.getMonth(), lDate.getDay(), lTime.getHour(), lTime.getMinute(),
				lTime.getSecond());
		return new LCalendar(calendar);
	}

	/**
	 * @param month 1 = January, as in yyyyMMdd
	 */
	public static LCalendar getInstance(int year, int month, int day, int hour, int minute, int second) {
		Calendar calendar = Calendar.getInstance();
		calendar.set(year, month - 1, day, hour, minute, second);
		return new LCalendar(calendar);
	}

	public int getYear() {
		return calendar.get(Calendar.YEAR);
	}

	/**
	 * @return 0 = January, as Calendar.MONTH
	 */
	public int getMonth() {
		return calendar.get(Calendar.MONTH);
	}

	public int getDay() {
		return calendar.get(Calendar.DAY_OF_MONTH);
	}

	/**
	 * @return Calendar.SUNDAY (1) .. Calendar.SATURDAY (7)
	 */
	public int getDayOfWeek() {
		return calendar.get(Calendar.DAY_OF_WEEK);
	}

	public int getHour() {
		return calendar.get(Calendar.HOUR_OF_DAY);
	}

	public int getMinute() {
		return calendar.get(Calendar.MINUTE);
	}

	public int getSecond() {
		return calendar.get(Calendar.SECOND);
	}

	/**
	 * The date part, carrying the memorial (e.g. a holiday's name from a calendar file).
	 */
	public LDate getLDate() {
		LDate lDate = new LDate(this);
		lDate.setMemorial(memorial);
		return lDate;
	}

	public void setMemorial(String memorial) {
		this.memorial = memorial;
	}

	public int compareTo(LCalendar o) {
		return Long.compare(calendar.getTimeInMillis(), o.calendar.getTimeInMillis());
	}

	public String toString() {
		return LFormatter.toString(this);
	}
}
