/*
 * Base for scheduled jobs that run as a Runnable. run logs the reserved LCalendar and starts a new
 * thread that marks the job active, calls the subclass's doIt with that calendar, and marks the
 * job inactive again even if doIt throws. The calendar must be set through setReservedLCalendar
 * before run, or doIt receives null.
 */
package raltevan.service.scheduler.job;

import devon.core.log.LLog;
import devon.core.log.LLogUtils;

import raltevan.service.scheduler.calendar.LCalendar;

import java.util.HashMap;

public abstract class LJob implements Runnable {

	public static final int JOB_STATUS_INACTIVE = 0;
	public static final int JOB_STATUS_ACTIVE = 1;

	private LCalendar reservedLCalendar;

	private Object paramObj;
	private String name;
	private int status;

	public LJob() {
		this(null, (Object) null);
	}

	public LJob(String name) {
		this(name, null);
	}

	public LJob(HashMap dataMap) {
		this(null, dataMap);
	}

	public LJob(Object paramObj) {
		this(null, paramObj);
	}

	public LJob(String name, Object paramObj) {
		this.reservedLCalendar = null;
		this.paramObj = null;
		this.name = null;
		this.status = JOB_STATUS_INACTIVE;
		// A null name falls back to the runtime class name, so a subclass gets its own fully
		// qualified name.
		this.name = name != null ? name : getClass().getName();
		this.paramObj = paramObj;
	}

	@Override
	public void run() {
		LLog.devon.write(LLogUtils.toDefaultLogForm(getClass().getName(), "run()",
				new StringBuilder().append("start LJob[").append(getName()).append(
						"] : ").append(getReservedLCalendar()).toString()));

		Thread thread = new Thread() {
			@Override
			public void run() {
				setStatus(JOB_STATUS_ACTIVE);
				try {
					doIt(reservedLCalendar);
				} finally {
					setStatus(JOB_STATUS_INACTIVE);
				}
			}
		};		
		// run returns as soon as the thread starts, so the caller cannot wait on doIt, and status
		// is the only sign that the job is still running.
		thread.start();
	}

	public abstract void doIt(LCalendar calendar);

	protected void setStatus(int status) {
		this.status = status;
	}

	public int getStatus() {
		return status;
	}

	public void setReservedLCalendar(LCalendar lCalendar) {
		reservedLCalendar = lCalendar;
	}

	public LCalendar getReservedLCalendar() {
		return reservedLCalendar;
	}

	public LCalendar getCurrentLCalendar() {
		return LCalendar.getInstance();
	}

	public long getJobID() {
		// Gives the hash of the calling thread. Inside doIt it identifies the worker thread, but
		// when called elsewhere, for example from a constructor, it is the caller's thread.
		return Thread.currentThread().hashCode();
	}

	public void setParamObj(Object paramObj) {
		this.paramObj = paramObj;
	}

	public Object getParamObj() {
		return paramObj;
	}

	public String getName() {
		return name;
	}
}
