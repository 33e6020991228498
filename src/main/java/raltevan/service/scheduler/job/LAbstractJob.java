package raltevan.service.scheduler.job;

import devon.core.exception.DevonException;
import devon.core.exception.LRuntimeException;
import devon.core.log.LLog;
import devon.core.log.LLogger;
import devon.core.util.LDateUtils;
import devon.core.util.stopwatch.LHistorialWatch;

import raltevan.service.scheduler.calendar.LCalendar;

import java.util.Calendar;

/**
 * 
 * <pre>
 * LAbstractJob
 * - LAbstractJob 클래스는 doIt(), beforeExecute(), afterExecute(), setLogger(), setLogPrefix(), 
 *   log(), tick() 을 구현한 추상클래스 이다. 
 * 
 * - JOB을 실행 시키고자 한다면, 본 추상클래스를 상속한 서브클래스를 사용하면 된다. 
 * <pre>
 * <pre>
 * execute 는 추상메소드이고, beforeExecute() , afterExecute() 메소드는 
 * 서브클래스의 필요에 따라서 재정의 할 수 있다. 
 * 
 *      public void execute(LCalendar lcal) ...
 * beforeExecute  afterExecute 메소드를 동일하게 재정의 가능하다 
 *
 * <pre>
 * @see LCalendar
 * @see LJob
 */
public abstract class LAbstractJob extends LJob {

	private LHistorialWatch watch = null;
	private LLogger logger = null;
	private String logPrefix = null;
	private boolean failed = false;

	private int executeCount = 0;
	private int failCount = 0;

	protected LAbstractJob(String name) {
		super(name);
		initialize();
	}

	/**
	 * This runs from the constructor, so an override executes before subclass fields are
	 * initialized. The prefix is set before any log call because log() prints it. getJobID() here
	 * hashes the constructing thread, and the prefix keeps that value for every run.
	 */
	protected void initialize() {
		setLogPrefix(new StringBuffer("[").append(getName()).append("@").append(getJobID())
				.append("]").toString());

		// Falls back to the 'devon' logger when no 'scheduler' logger is configured.
		try {
			setLogger(LLog.getLogger("scheduler"));
			log("Using 'scheduler' log-level");
		} catch (LRuntimeException e) {
			setLogger(LLog.devon);
			log("'scheduler' log-level is not defined. Using 'devon' log-level instead.");
		}

		log("Initialized successfully");
	}

	protected void beforeExecute(LCalendar calendar) {
	}

	/**
	 * 
	 * <pre>
	 * 해당 JOB을 실행한다.(해당 메소드는 추상메소드이다.) 
	 *    실제 구현 시점에는 JOB을 구현한다.
	 * </pre>
	 * 
	 * @param calendar
	 * @throws DevonException
	 * @see LCalendar
	 * @see devon.core.exception.DevonException
	 */
	public abstract void execute(LCalendar calendar) throws DevonException;

	protected void afterExecute(LCalendar calendar, boolean failed) {
	}

	@Override
	public void doIt(LCalendar calendar) {
		// The watch exists only for the length of one doIt, so tick() may be called only from the
		// hooks and from execute.
		watch = new LHistorialWatch();

		// start job
		log("JOB BEGIN");

		// time watch start
		tick("<Enter> beforeExecute");
		beforeExecute(calendar);
		tick("<Leave> beforeExecute");

		// execute the job
		boolean hasFailed = false;
		try {
			tick("<Enter> execute");
			execute(calendar);
		} catch (DevonException e) {
			hasFailed = true;
			log("An exception occured!\r\n" + e.getStackTraceString());
		} finally {
			tick("<Leave> execute");
		}

		tick("<Enter> afterExecute");
		afterExecute(calendar, hasFailed);
		tick("<Leave> afterExecute");

		executeCount++;
		if (hasFailed) {
			failCount++;
			// The failed flag is set on the first failure, and nothing resets it to false.
			this.failed = hasFailed;
			log("JOB DONE : FAILURE!\r\n" + watch);
		} else {
			log("JOB DONE : SUCCESS!\r\n" + watch);
		}

		watch = null;
	}

	/**
	 * 
	 * <pre>
	 *    JOB의 Log를 정의한다.
	 * </pre>
	 * 
	 * @param logger
	 * @see devon.core.log.LLog
	 * @see devon.core.log.LLogger
	 */
	protected void setLogger(LLogger logger) {
		this.logger = logger;
	}

	/**
	 * 
	 * <pre>
	 *    JOB LOG의 Prefix를 정의한다.
	 * </pre>
	 * 
	 * @param logPrefix
	 */
	protected void setLogPrefix(String logPrefix) {
		this.logPrefix = logPrefix;
	}

	/**
	 * 
	 * <pre>
	 * Log를 정의한다.
	 *  - 현재 시간과 Message 정보로 Log를 남긴다.
	 * </pre>
	 * 
	 * @param message
	 */
	protected void log(String message) {
		logger.write(new StringBuilder().append(logPrefix).append("[")
				.append(formatCalendar()).append("] ").append(message).toString());
	}

	/**
	 * 
	 * <pre>
	 * JOB 정상여부 Log 
	 *    - 기준이 되는 Calendar 정보와 Message 정보를 기반으로 JOB 정상여부를 LOG 형태로 나타낸다.
	 * </pre>
	 * 
	 * @param message
	 * @param calendar
	 * @see LCalendar
	 */
	protected void log(String message, LCalendar calendar) {
		// Stamps the line with the given calendar's time instead of the current time.
		logger.write(new StringBuilder().append(logPrefix).append("[")
				.append(formatCalendar(calendar)).append("] ").append(message).toString());
	}

	/**
	 * 
	 * <pre>
	 * JOB의 진행과정을 tick 시킨다.
	 * </pre>
	 * 
	 * @param description
	 * @see devon.core.util.stopwatch.LHistorialWatch
	 */
	protected void tick(String description) {
		watch.tick(description);
	}

	/**
	 * 
	 * <pre>
	 * 현재 시간을 format 시킨다.
	 * </pre>
	 */
	protected String formatCalendar() {
		return LDateUtils.getDateTimeFormat().format(Calendar.getInstance().getTime());
	}

	/**
	 * 
	 * <pre>
	 * 주어진 LCalendar 의 시간을 format 시킨다.
	 * </pre>
	 * 
	 * @param cal
	 */
	protected String formatCalendar(LCalendar cal) {
		Calendar calendar = Calendar.getInstance();
		calendar.set(cal.getYear(), cal.getMonth(), cal.getDay(), cal.getHour(), cal.getMinute(),
				cal.getSecond());

		return LDateUtils.getDateTimeFormat().format(calendar.getTime());
	}

	public int getExecuteCount() {
		return executeCount;
	}

	public int getSuccessCount() {
		// For example, 5 runs with 2 failures give 3.
		return executeCount - failCount;
	}

	public int getFailCount() {
		return failCount;
	}

	public boolean getFailed() {
		return failed;
	}
}
