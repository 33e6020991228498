package raltevan.service.scheduler;

import raltevan.service.scheduler.calendar.LCalendar;
import raltevan.service.scheduler.job.LAbstractJob;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * A job of the tests: each run puts its firing time and its param object in FIRED.
 */
public class LSchedulerTestJob extends LAbstractJob {

	public static final BlockingQueue<Object[]> FIRED = new LinkedBlockingQueue<Object[]>();

	public LSchedulerTestJob() {
		super("testJob");
	}

	@Override
	public void execute(LCalendar calendar) {
		FIRED.add(new Object[] { calendar, getParamObj() });
	}
}
