package raltevan.service.scheduler;

import devon.core.log.LLog;
import devon.core.log.LLogUtils;

import raltevan.service.scheduler.calendar.LCalendar;
import raltevan.service.scheduler.job.LJob;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the schedulers: the jobs, the next firing time and the polling loop run on its own
 * thread.
 * <pre>
 * level    0: dates before today are dropped
 *          1: candidates dated before today are logged (FRM_SCH_010) and skipped
 *          2: every entry runs, even a past one
 * status   0: not started, 3: has fired, 6: nothing left to fire, 9: stopped
 * </pre>
 * The loop checks every timeInterval milliseconds whether the next firing time has come; then
 * every job gets that time (LJob.setReservedLCalendar) and is started on a new thread.
 *
 * @see LCronScheduler
 * @see LDDayScheduler
 * @see LSchedulingManager
 */
public abstract class LScheduler implements Runnable {

	/**
	 * Used when no interval or one below 1 is given (@Scheduler's timeInterval defaults to 0).
	 */
	public static final long DEFAULT_TIME_INTERVAL = 1000;

	protected List jobList = new ArrayList();

	protected LCalendar nextLCalendar;

	protected long timeInterval = DEFAULT_TIME_INTERVAL;

	protected int scheduleCount = 0;

	private int scheduleLevel = 2;

	private boolean debug = false;

	private volatile int status = 0;

	/**
	 * Works out the next firing time from the schedule and stores it with setNextLCalendar(LCalendar)
	 * (null when nothing is left).
	 */
	public abstract void setNextLCalendar();

	public void setNextLCalendar(LCalendar nextLCalendar) {
		this.nextLCalendar = nextLCalendar;
	}

	public LCalendar getNextLCalendar() {
		return nextLCalendar;
	}

	public void addJob(LJob job) {
		jobList.add(job);
	}

	public int getScheduleLevel() {
		return scheduleLevel;
	}

	public void setScheduleLevel(int scheduleLevel) {
		this.scheduleLevel = scheduleLevel;
	}

	public void setDebug(boolean debug) {
		this.debug = debug;
	}

	public void setTimeInterval(long timeInterval) {
		this.timeInterval = (timeInterval > 0) ? timeInterval : DEFAULT_TIME_INTERVAL;
	}

	public int getStatus() {
		return status;
	}

	public synchronized void setStatus(int status) {
		this.status = status;
	}

	protected synchronized boolean markFired() {
		if (status == 9) {
			return false;
		}
		status = 3;
		return true;
	}

	/**
	 * The loop ends within one time interval.
	 */
	public void stop() {
		setStatus(9);
	}

	/**
	 * Waits without throwing; an interrupt stops the scheduler.
	 */
	public void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			stop();
		}
	}

	/**
	 * Writes msg to the devon log when debug is on.
	 */
	public void doMessage(String method, String msg) {
		if (debug) {
			LLog.devon.write(LLogUtils.toDefaultLogForm(getClass().getName(), method, msg));
		}
	}

	public void run() {
		while ((getStatus() != 9) && (getStatus() != 6)) {
			LCalendar currentLCalendar = LCalendar.getInstance();
			doMessage("run()", "Now: " + currentLCalendar);

			if (nextLCalendar == null) {
				setStatus(6);

				break;
			}

			if (nextLCalendar.compareTo(currentLCalendar) <= 0) {
				if (!markFired()) {
					break;
				}

				int size = jobList.size();
				for (int inx = 0; inx < size; inx++) {
					((LJob) jobList.get(inx)).setReservedLCalendar(nextLCalendar);
				}

				setNextLCalendar();

				for (int inx = 0; inx < size; inx++) {
					new Thread((LJob) jobList.get(inx)).start();
				}

				scheduleCount++;
			}

			sleep(timeInterval);
		}
	}
}
