package raltevan.service.scheduler;

import devon.core.exception.DevonException;
import devon.core.log.LLog;
import devon.core.util.LClassUtils;

import raltevan.front.util.LAnnotationUtil;
import raltevan.service.scheduler.annotation.Scheduler;
import raltevan.service.scheduler.job.LJob;

import java.net.URL;
import java.util.Iterator;
import java.util.Set;

/**
 * Starts a scheduler for every job class carrying @Scheduler.
 * <p>
 * For each such class (an LJob subclass with a no-arg constructor), className names the scheduler
 * class (LCronScheduler or LDDayScheduler), built with its (String) constructor from
 * timeExpresstion; level, debug and timeInterval are set on it and one instance of the job is
 * added. The schedulers run under the job class name in {@link LSchedulingManager}.
 * </p>
 *
 * <pre>
 * &#64;Scheduler(className = "raltevan.service.scheduler.LCronScheduler", timeExpresstion = "0 3 * * *")
 * public class NightlyJob extends LAbstractJob { ... }
 * </pre>
 *
 * @see raltevan.front.channel.listener.LEZListener
 */
public class LSchedulerAnnotationParser {

	/**
	 * @param url the classes folder or archive to scan (WEB-INF/classes)
	 * @throws DevonException when the scan fails or a scheduler or job cannot be built
	 */
	public void startScheduler(URL url) throws DevonException {
		Set<String> jobClasses = LAnnotationUtil.scan(Scheduler.class, url);
		if (jobClasses == null) {
			return;
		}

		for (Iterator<String> iter = jobClasses.iterator(); iter.hasNext();) {
			String jobClass = iter.next();
			Scheduler annotation = (Scheduler) LClassUtils.getClass(jobClass).getAnnotation(Scheduler.class);

			LScheduler scheduler = (LScheduler) LClassUtils.getInstance(annotation.className(),
					new Class[] { String.class }, new Object[] { annotation.timeExpresstion() }, LScheduler.class);
			scheduler.setScheduleLevel(annotation.level());
			scheduler.setDebug(annotation.debug());
			scheduler.setTimeInterval(annotation.timeInterval());
			scheduler.addJob((LJob) LClassUtils.getInstance(jobClass, LJob.class));

			LSchedulingManager.getInstance().start(jobClass, scheduler);
			LLog.devon.write("Scheduler started for " + jobClass + " : " + scheduler.getNextLCalendar());
		}
	}
}
