/*
 * Works out the fire times for a five-field cron expression (minute, hour, day of month, month,
 * day of week). The constructor parses each field into a token and expands the tokens into two
 * lists: the matching dates of one year in sorted order, and the times of day. setNextLCalendar
 * pairs each date with each time and hands the next slot to the parent's setter. When the year's
 * slots run out it rebuilds both lists for the following year with refreshSchecule.
 */
package raltevan.service.scheduler;

import devon.core.exception.DevonException;
import devon.core.exception.LExceptionPitcher;
import devon.core.log.LLog;
import devon.core.log.LLogUtils;
import devon.core.util.parser.LCronParser;
import devon.core.util.parser.LToken;

import raltevan.service.scheduler.calendar.LCalendar;
import raltevan.service.scheduler.calendar.LDate;
import raltevan.service.scheduler.calendar.LTime;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;

public class LCronScheduler extends LScheduler {
    /**
     * Sorted dates of scheduleYear that match the month, day-of-month and day-of-week fields;
     * removeLDate may cut earlier dates off the front.
     */
    private List lDateSchedule = new ArrayList();
    /**
     * Times of day from every hour and minute pair, with seconds at 0; every date uses the same
     * list.
     */
    private List lTimeSchedule = new ArrayList();
    private int scheduleYear;

    private final LToken memberMinutesToken;
    private final LToken memberHoursToken;
    private final LToken memberDatesToken;
    private final LToken memberMonthsToken;
    private final LToken memberDaysOfWeekToken;

    public LCronScheduler(String cronExpression) throws DevonException {
        // Splitting on one whitespace character means a doubled space gives an empty field, and
        // the count is then no longer 5.
        String[] list = cronExpression.split("\\s");
        int size = list.length;

        if (size != 5) {
            LExceptionPitcher.throwDevonException("FRM_SCH_033",
                getClass(), "LCronScheduler(String cronExpression)");
        }

        // Months run 0 to 11 and weekdays 1 to 7 because getLDateList compares them directly with
        // Calendar.MONTH and Calendar.DAY_OF_WEEK, where January is 0 and Sunday is 1.
        memberMinutesToken = LCronParser.parse(list[0], 0, 59);
        memberHoursToken = LCronParser.parse(list[1], 0, 23);
        memberDatesToken = LCronParser.parse(list[2], 1, 31);
        memberMonthsToken = LCronParser.parse(list[3], 0, 11);
        memberDaysOfWeekToken = LCronParser.parse(list[4], 1, 7);

        LDate currentLDate = LDate.getCurrentLDate();
        refreshSchecule(currentLDate.getYear());
        setNextLCalendar();
    }

    private void refreshSchecule(int year) {
        scheduleYear = year;
        lDateSchedule = getLDateList(year, memberMonthsToken, memberDatesToken,
                memberDaysOfWeekToken);
        lTimeSchedule = getLTimeList(memberHoursToken, memberMinutesToken);
    }

    private List getLDateList(int year, LToken monthsToken, LToken daysToken,
        LToken daysOfWeekToken) {
        boolean isDaysTokenAsterisk = daysToken.isAsterisk();
        boolean isDaysOfWeekTokenAsterisk = daysOfWeekToken.isAsterisk();
        HashSet lDates = new HashSet();
        Integer[] months = monthsToken.get();

        // create date schedule
        if (!isDaysTokenAsterisk || isDaysOfWeekTokenAsterisk) {
            for (int inx = 0; inx < months.length; inx++) {
                Integer[] dates = daysToken.get();

                for (int iny = 0; iny < dates.length; iny++) {
                    LDate day = new LDate(year, months[inx].intValue(),
                            dates[iny].intValue());

                    if (day.isValid()) {
                        lDates.add(day);
                    }
                }
            }
        }

        // create day schedule
        if (!isDaysOfWeekTokenAsterisk) {
            Integer[] daysOfWeek = daysOfWeekToken.get();
            int[] initDay = new int[daysOfWeek.length];
            Calendar calendar = Calendar.getInstance();
            calendar.set(year, 0, 1);

            int firstDayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
            int daysOfYear = calendar.getActualMaximum(Calendar.DAY_OF_YEAR);

            for (int inx = 0; inx < daysOfWeek.length; inx++) {
                // Finds the day of the year of each weekday's first occurrence. Example: January 1
                // falls on a Wednesday (4) and Monday (2) is wanted, so 2 - 4 + 1 = -1, plus 7
                // gives 6, and January 6 is that Monday.
                initDay[inx] = daysOfWeek[inx].intValue() - firstDayOfWeek +
                    1;

                while (initDay[inx] < 1) {
                    initDay[inx] += 7;
                }
            }

            for (int inx = 0; inx < initDay.length; inx++) {
                for (int date = initDay[inx]; date <= daysOfYear; date += 7) {
                    // Passing a day of the year as a January date relies on the lenient Calendar
                    // rolling it forward, e.g. 40 becomes February 9. The resulting month is then
                    // checked against the month field.
                    calendar.set(year, 0, date);

                    int month = calendar.get(Calendar.MONTH);

                    for (int iny = 0; iny < months.length; iny++) {
                        if (months[iny].intValue() == month) {
                            lDates.add(new LDate(calendar.get(Calendar.YEAR),
                                    month, calendar.get(Calendar.DATE)));
                        }
                    }
                }
            }
        }

        LDate[] lDateArray = (LDate[]) lDates.toArray(new LDate[0]);
        Arrays.sort(lDateArray);

        return Arrays.asList(lDateArray);
    }

    private List getLTimeList(LToken hoursToken, LToken minutesToken) {
        // create time schedule
        List lTimes = new ArrayList();
        Integer[] hours = hoursToken.get();

        for (int inx = 0; inx < hours.length; inx++) {
            Integer[] minutes = minutesToken.get();

            for (int iny = 0; iny < minutes.length; iny++) {
                LTime time = new LTime(hours[inx].intValue(),
                        minutes[iny].intValue(), 0);

                if (time.isValid()) {
                    lTimes.add(time);
                }
            }
        }

        return lTimes;
    }

    @Override
    public void setNextLCalendar() {
        LCalendar currentLCalendar = LCalendar.getInstance();
        LDate currentLDate = currentLCalendar.getLDate();

        // At level 0 dates before today are dropped first, so the scan starts at today.
        if (getScheduleLevel() == 0) {
            removeLDate(currentLDate);
        }

        int size = lDateSchedule.size();

        for (int inx = 0; inx < size; inx++) {
            LDate lDate = (LDate) lDateSchedule.get(inx);

            int lTimeSize = lTimeSchedule.size();

            for (int iny = 0; iny < lTimeSize; iny++) {
                LTime lTime = (LTime) lTimeSchedule.get(iny);
                LCalendar lCalendar = LCalendar.getInstance(lDate, lTime);

                // With no slot held yet, the first slot at or after now is taken. Otherwise the
                // first slot strictly after the held one is taken, so each call moves past the
                // slot just fired.
                if (getNextLCalendar() == null) {
                    if (currentLCalendar.compareTo(lCalendar) <= 0) {
                        setNextLCalendar(lCalendar);

                        return;
                    }
                } else {
                    if (getNextLCalendar().compareTo(lCalendar) < 0) {
                        // At level 1 a later slot whose date is already before today is logged as
                        // FRM_SCH_010 and skipped.
                        if ((getScheduleLevel() == 1) &&
                                (currentLDate.compareTo(lCalendar.getLDate()) > 0)) {
                            LLog.devon.write(LLogUtils.toDefaultLogForm(
                                    getClass().getName(),
                                    "setNextLCalendar()", "FRM_SCH_010",
                                    LLogUtils.toString("FRM_SCH_010",
                                        new String[] {
                                            lCalendar.toString(),
                                        })));
                        } else {
                            setNextLCalendar(lCalendar);

                            return;
                        }
                    }
                }
            }
        }

        // The year's schedule is used up, so it is rebuilt for the following year and the scan
        // repeats. A date that comes once in eight years (Feb 29) is still found; with no match
        // by then nothing is scheduled.
        if (scheduleYear < currentLDate.getYear() + 8) {
            refreshSchecule(scheduleYear + 1);
            setNextLCalendar();
        } else {
            setNextLCalendar(null);
        }
    }

    /**
     * Drops every date strictly before currentLDate and keeps today. Example: Jan 5, Jan 10, Jan
     * 20 with today Jan 10 give deleteIndex 0, so Jan 10 and Jan 20 remain. An empty list, or one
     * with only past dates, becomes a new ArrayList.
     */
    public void removeLDate(LDate currentLDate) {
        int deleteIndex = -1;
        int lDateSize = lDateSchedule.size();

        for (int inx = 0; inx < lDateSize; inx++) {
            LDate lDate = (LDate) lDateSchedule.get(inx);

            if (currentLDate.compareTo(lDate) <= 0) {
                break;
            }

            deleteIndex = inx;
        }

        int fromIndex = deleteIndex + 1;
        int toIndex = lDateSize;
        lDateSchedule = (fromIndex < toIndex)
            ? lDateSchedule.subList(fromIndex, toIndex) : new ArrayList();
    }
}
