package raltevan.service.scheduler;

import devon.core.exception.DevonException;

import raltevan.service.scheduler.calendar.LCalendar;

/**
 * A cron scheduler whose first firing is due at once, so a test need not wait for a whole minute.
 */
public class LImmediateCronScheduler extends LCronScheduler {

	public LImmediateCronScheduler(String cronExpression) throws DevonException {
		super(cronExpression);
		setNextLCalendar(LCalendar.getInstance());
	}
}
