/*
 * Fires jobs at a fixed list of calendar moments instead of a repeating rule. Each constructor
 * builds a sorted list, drops entries already past with removeLCalendar, then calls
 * setNextLCalendar, which takes entries off the front of that list. run checks the clock every
 * timeInterval. When the next moment is due, it starts each job on its own thread and moves to the
 * following entry, stopping once nothing is left.
 */
package raltevan.service.scheduler;

import devon.core.exception.DevonException;
import devon.core.exception.LExceptionPitcher;
import devon.core.log.LLog;
import devon.core.log.LLogUtils;

import raltevan.service.scheduler.calendar.LCalendar;
import raltevan.service.scheduler.job.LJob;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LDDayScheduler extends LScheduler {
    private List lCalendarSchedule;

    public LDDayScheduler(List lCalendarSchedule) {
        // Sorts the caller's list in place and keeps that same list, so later removals through
        // sublist views can change it too.
        Collections.sort(lCalendarSchedule);
        this.lCalendarSchedule = lCalendarSchedule;

        removeLCalendar(LCalendar.getInstance());
        setNextLCalendar();
    }

    public LDDayScheduler(LCalendar lCalendar) {
        this.lCalendarSchedule = new ArrayList();
        this.lCalendarSchedule.add(lCalendar);

        removeLCalendar(LCalendar.getInstance());
        setNextLCalendar();
    }

    public LDDayScheduler(String lCalendarScheduleString)
        throws DevonException {
        /**
         * sample string
         * 20010101092000, 20010101092010
         * 20010102092020
         * 20020101092030, 20020101092040 ... etc
         * yyyyMMddhhmmss형식을 ,로 구분
         */
        String[] calendarArr = lCalendarScheduleString.split(",");
        List lCalendarScheduleList = new ArrayList();
        String curCalendar = null;

        try {
            for (int inx = 0; inx < calendarArr.length; inx++) {
                curCalendar = calendarArr[inx].trim();

                // Reads fixed positions of yyyyMMddhhmmss: 20010101092000 gives 2001, 01, 01, 09,
                // 20, 00, and the seconds take everything from index 12 on. A short or non-numeric
                // entry throws and leads to FRM_SCH_016 naming that entry.
                int year = Integer.parseInt(curCalendar.substring(0, 4));
                int month = Integer.parseInt(curCalendar.substring(4, 6));
                int day = Integer.parseInt(curCalendar.substring(6, 8));
                int hour = Integer.parseInt(curCalendar.substring(8, 10));
                int minute = Integer.parseInt(curCalendar.substring(10, 12));
                int second = Integer.parseInt(curCalendar.substring(12));

                lCalendarScheduleList.add(LCalendar.getInstance(year, month,
                        day, hour, minute, second));
            }

            Collections.sort(lCalendarScheduleList);
            lCalendarSchedule = lCalendarScheduleList;
            removeLCalendar(LCalendar.getInstance());
            setNextLCalendar();
        } catch (Exception e) {
            LExceptionPitcher.throwDevonException("FRM_SCH_016",
                new String[] { curCalendar }, getClass(),
                "LDDayScheduler(String lCalendarScheduleString)", e);
        }
    }

    @Override
    public void setNextLCalendar() {
        // Below level 2, entries are taken from the front. One whose date is before today is
        // logged as FRM_SCH_010 and discarded. The first one dated today or later becomes next,
        // even if its time today has passed, and if none remain next stays null.
        if (getScheduleLevel() != 2) {
            setNextLCalendar(null);

            LCalendar currentLCalendar = LCalendar.getInstance();

            while (lCalendarSchedule.size() != 0) {
                LCalendar lCalendar = (LCalendar) lCalendarSchedule.remove(0);

                if (currentLCalendar.getLDate().compareTo(lCalendar.getLDate()) > 0) {
                    LLog.devon.write(LLogUtils.toDefaultLogForm(
                            getClass().getName(), "setNextLCalendar()",
                            "FRM_SCH_010",
                            LLogUtils.toString("FRM_SCH_010",
                                new String[] {
                                    lCalendar.toString(),
                                })));
                } else {
                    setNextLCalendar(lCalendar);

                    break;
                }
            }
        } else {
            // At level 2 the front entry is taken whatever its date.
            setNextLCalendar((lCalendarSchedule.size() > 0)
                ? (LCalendar) lCalendarSchedule.remove(0) : null);
        }
    }

    /**
     * Removes leading entries strictly before currentLCalendar, time of day included; an equal
     * entry is kept.
     */
    public void removeLCalendar(LCalendar currentLCalendar) {
        int deleteIndex = -1;
        int lCalendarSize = lCalendarSchedule.size();

        for (int inx = 0; inx < lCalendarSize; inx++) {
            LCalendar lCalendar = (LCalendar) lCalendarSchedule.get(inx);

            if (currentLCalendar.compareTo(lCalendar) <= 0) {
                break;
            }

            deleteIndex = inx;
        }

        int fromIndex = deleteIndex + 1;
        int toIndex = lCalendarSize;

        if (fromIndex < toIndex) {
            lCalendarSchedule = lCalendarSchedule.subList(fromIndex, toIndex);
        } else {
            lCalendarSchedule = new ArrayList();
        }
    }

    @Override
    public void run() {
        // With nothing scheduled, status 6 keeps the loop from running at all.
        if (nextLCalendar == null) {
            setStatus(6);
        }

        // The job count is read once, so jobs added to jobList later are not started by this loop.
        int size = jobList.size();

        while ((getStatus() != 9) &&
                (getStatus() != 6)) {
            LCalendar currentLCalendar = LCalendar.getInstance();
            doMessage("run()", "Now: " + currentLCalendar);

            if (nextLCalendar == null) {
                stop();

                break;
            }

            if ((nextLCalendar != null) &&
                    (nextLCalendar.compareTo(currentLCalendar) <= 0)) {
                // Below level 2, a due entry from an earlier day is not fired. It is logged only
                // at level 1 and replaced, and continue skips the sleep so the replacement is
                // checked at once.
                if ((getScheduleLevel() != 2) &&
                        (currentLCalendar.getLDate().compareTo(
                                nextLCalendar.getLDate()) > 0)) {
                    if (getScheduleLevel() == 1) {
                        LLog.devon.write(LLogUtils.toDefaultLogForm(
                                getClass().getName(), "run()", "FRM_SCH_010",
                                LLogUtils.toString("FRM_SCH_010",
                                    new String[] {
                                        nextLCalendar.toString(),
                                    })));
                    }

                    setNextLCalendar();

                    continue;
                }

                // If markFired returns false, the loop ends without starting the jobs.
                if (!markFired()) {
                    break;
                }

                for (int inx = 0; inx < size; inx++) {
                    LJob job = (LJob) jobList.get(inx);
                    // Each job gets this fire time before setNextLCalendar replaces nextLCalendar.
                    job.setReservedLCalendar(nextLCalendar);
                }

                setNextLCalendar();

                for (int inx = 0; inx < size; inx++) {
                    // A new thread per job on each firing lets the jobs run while this loop keeps
                    // polling.
                    Thread thread = new Thread((LJob) jobList.get(inx));
                    thread.start();
                }

                if (nextLCalendar == null) {
                    stop();
                }

                scheduleCount++;
            }

            // Waits timeInterval before checking the clock again.
            sleep(timeInterval);
        }
    }
}
