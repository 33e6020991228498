package raltevan.service.scheduler;

import raltevan.service.scheduler.annotation.Scheduler;
import raltevan.service.scheduler.calendar.LCalendar;
import raltevan.service.scheduler.job.LAbstractJob;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * The only @Scheduler class of the tests: each run puts its firing time in FIRED.
 */
@Scheduler(className = "raltevan.service.scheduler.LImmediateCronScheduler", timeExpresstion = "* * * * *", timeInterval = 20)
public class LAnnotatedTestJob extends LAbstractJob {

	static final BlockingQueue<LCalendar> FIRED = new LinkedBlockingQueue<LCalendar>();

	public LAnnotatedTestJob() {
		super("annotatedJob");
	}

	@Override
	public void execute(LCalendar calendar) {
		FIRED.add(calendar);
	}
}
