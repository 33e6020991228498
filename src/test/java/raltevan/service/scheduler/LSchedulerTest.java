package raltevan.service.scheduler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import devon.core.exception.DevonException;

import raltevan.service.scheduler.calendar.LCalendar;
import raltevan.service.scheduler.listener.LRunSchedulerListener;

import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.Year;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * SC1 (cron and d-day schedulers, the listener and the scheduler file) and SC2 (@Scheduler).
 */
class LSchedulerTest {

	@TempDir
	Path dir;

	@BeforeEach
	void clear() {
		LSchedulerTestJob.FIRED.clear();
	}

	// SC1: the listener reads the scheduler file and starts the named scheduler; its job fires on
	// the d-day with its params, and the shutdown stops the scheduler.
	@Test
	void listenerStartsTheNamedSchedulerFromTheFileAndStopsIt() throws Exception {
		String dday = dday(1);
		Path file = schedulerFile("<scheduler name=\"nightly\">"
				+ "<class>raltevan.service.scheduler.LDDayScheduler</class>"
				+ "<expression>" + dday + "</expression><interval>20</interval>"
				+ "<job class=\"raltevan.service.scheduler.LSchedulerTestJob\"><param name=\"to\">admin</param></job>"
				+ "</scheduler>");
		Map<String, String> params = new HashMap<String, String>();
		params.put("devon.scheduler.path", file.toString());
		params.put("devon.scheduler.startup", "TRUE");
		params.put("devon.scheduler.ref", "nightly");
		LRunSchedulerListener listener = new LRunSchedulerListener();

		listener.contextInitialized(event(params));
		Object[] fired = LSchedulerTestJob.FIRED.poll(5, TimeUnit.SECONDS);
		listener.contextDestroyed(event(params));

		assertNotNull(fired);
		assertEquals(dday, format((LCalendar) fired[0]));
		assertEquals("admin", ((Map) fired[1]).get("to"));
	}

	// The three context-params are optional: without them nothing starts, and the web app starts.
	@Test
	void listenerWithoutParamsStartsNothing() {
		LRunSchedulerListener listener = new LRunSchedulerListener();
		listener.contextInitialized(event(new HashMap<String, String>()));
		listener.contextDestroyed(event(new HashMap<String, String>()));
	}

	@Test
	void managerRejectsAMissingFileAnUnknownNameAndABadExpression() throws Exception {
		LSchedulingManager manager = LSchedulingManager.getInstance();
		assertCode("FRM_SCH_011", () -> manager.setFilePath(dir.resolve("none.xml").toString()));

		manager.setFilePath(schedulerFile("<scheduler name=\"bad\"><class>raltevan.service.scheduler.LCronScheduler</class>"
				+ "<expression>0 0 * *</expression></scheduler>").toString());
		assertCode("FRM_SCH_013", () -> manager.schedule("other"));
		DevonException e = assertThrows(DevonException.class, () -> manager.schedule("bad"));
		assertEquals("FRM_SCH_033", ((DevonException) e.getCause()).getCode());
	}

	// SC1: a cron scheduler whose time has come runs its jobs with that time, then waits for the
	// next whole minute.
	@Test
	void cronSchedulerFiresItsJobsAndMovesToTheNextMinute() throws Exception {
		LCronScheduler scheduler = new LCronScheduler("* * * * *");
		scheduler.addJob(new LSchedulerTestJob());
		scheduler.setTimeInterval(20);
		LCalendar due = LCalendar.getInstance();
		scheduler.setNextLCalendar(due);

		new Thread(scheduler).start();
		Object[] fired = LSchedulerTestJob.FIRED.poll(5, TimeUnit.SECONDS);
		scheduler.stop();

		assertNotNull(fired);
		assertEquals(0, due.compareTo((LCalendar) fired[0]));
		LCalendar next = scheduler.getNextLCalendar();
		assertEquals(0, next.getSecond());
		assertTrue(due.compareTo(next) < 0);
	}

	// SC1: a d-day list fires once per entry, then the scheduler stops by itself.
	@Test
	void ddaySchedulerFiresEachEntryThenStops() throws Exception {
		LDDayScheduler scheduler = new LDDayScheduler(dday(2) + ", " + dday(1));
		scheduler.addJob(new LSchedulerTestJob());
		scheduler.setTimeInterval(20);

		Thread thread = new Thread(scheduler);
		thread.start();
		Object[] first = LSchedulerTestJob.FIRED.poll(5, TimeUnit.SECONDS);
		Object[] second = LSchedulerTestJob.FIRED.poll(5, TimeUnit.SECONDS);
		thread.join(1000);

		assertEquals(9, scheduler.getStatus());
		assertTrue(((LCalendar) first[0]).compareTo((LCalendar) second[0]) < 0);
	}

	@Test
	void ddaySchedulerRejectsAShortEntry() {
		assertCode("FRM_SCH_016", () -> new LDDayScheduler("20300101"));
	}

	// An entry from an earlier day is run only at level 2; other levels skip to the next entry.
	@Test
	void pastDdayEntryRunsOnlyAtLevelTwo() throws Exception {
		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DATE, -1);
		LCalendar past = LCalendar.getInstance(yesterday.get(Calendar.YEAR), yesterday.get(Calendar.MONTH) + 1,
				yesterday.get(Calendar.DATE), 12, 0, 0);

		for (int level = 0; level <= 2; level++) {
			LSchedulerTestJob.FIRED.clear();
			List<LCalendar> list = new ArrayList<LCalendar>();
			list.add(LCalendar.getInstance(2999, 1, 1, 0, 0, 0));
			list.add(LCalendar.getInstance(2998, 1, 1, 0, 0, 0));
			LDDayScheduler scheduler = new LDDayScheduler(list);
			// The first entry, taken at once, is replaced by a past one.
			scheduler.setScheduleLevel(level);
			scheduler.setTimeInterval(20);
			scheduler.addJob(new LSchedulerTestJob());
			scheduler.setNextLCalendar(past);

			new Thread(scheduler).start();
			Object[] fired = LSchedulerTestJob.FIRED.poll(level == 2 ? 5000 : 500, TimeUnit.MILLISECONDS);
			scheduler.stop();

			assertEquals(2999, scheduler.getNextLCalendar().getYear(), "level " + level);
			if (level == 2) {
				assertEquals(0, past.compareTo((LCalendar) fired[0]));
			} else {
				assertNull(fired, "level " + level);
			}
		}
	}

	// Cron rules: month 0-11, day of week 1-7 (1 = SUN), date and day of week as a union, a step
	// counted by list position.
	@Test
	void cronNextTimeFollowsTheFields() throws Exception {
		assertNext("15 10 1 5 *", t -> t.getMonthValue() == 6 && t.getDayOfMonth() == 1 && t.getHour() == 10
				&& t.getMinute() == 15);
		assertNext("0 0 13 * 6", t -> t.getHour() == 0 && t.getMinute() == 0
				&& (t.getDayOfMonth() == 13 || t.getDayOfWeek() == DayOfWeek.FRIDAY));
		assertNext("0 1-3,20/2 * * *", t -> t.getMinute() == 0 && (t.getHour() == 1 || t.getHour() == 3));
		// Feb 29 lies up to four years ahead (the rebuild used to retry the same year for ever).
		assertNext("30 12 29 1 *", t -> t.getMonthValue() == 2 && t.getDayOfMonth() == 29 && t.getHour() == 12
				&& t.getMinute() == 30);
	}

	@Test
	void cronThatNeverMatchesSchedulesNothing() throws Exception {
		assertNull(new LCronScheduler("0 0 30 1 *").getNextLCalendar());
	}

	// A day-of-week schedule reaches Dec 31 of a leap year (day 366).
	@Test
	void cronDayOfWeekReachesDecember31OfALeapYear() throws Exception {
		int leap = LocalDate.now().getYear() + 1;
		while (!Year.isLeap(leap)) {
			leap++;
		}
		int dayOfWeek = LocalDate.of(leap, 12, 31).getDayOfWeek().getValue() % 7 + 1;
		LCronScheduler scheduler = new LCronScheduler("0 0 * 11 " + dayOfWeek);

		LCalendar last = null;
		while (scheduler.getNextLCalendar().getYear() <= leap) {
			last = scheduler.getNextLCalendar();
			scheduler.setNextLCalendar();
		}
		assertEquals(leap + "/DEC/31", last.toString().substring(0, 11));
	}

	@Test
	void cronRejectsAWrongFieldCountAndAValueOutOfRange() {
		assertCode("FRM_SCH_033", () -> new LCronScheduler("0 0  * * *"));
		assertCode("FRM_SCH_009", () -> new LCronScheduler("0 0 * 12 *"));
	}

	// SC2: a @Scheduler class found in the classes folder gets its scheduler started. The folder
	// holds only that class (the other test classes are no concern of the scan).
	@Test
	void annotatedJobIsScheduled() throws Exception {
		String path = LAnnotatedTestJob.class.getName().replace('.', '/') + ".class";
		Path copy = dir.resolve(path);
		Files.createDirectories(copy.getParent());
		try (InputStream in = LAnnotatedTestJob.class.getClassLoader().getResourceAsStream(path)) {
			Files.copy(in, copy);
		}
		LAnnotatedTestJob.FIRED.clear();

		new LSchedulerAnnotationParser().startScheduler(dir.toUri().toURL());
		LCalendar fired = LAnnotatedTestJob.FIRED.poll(5, TimeUnit.SECONDS);
		LSchedulingManager.getInstance().stop(LAnnotatedTestJob.class.getName());

		assertNotNull(fired);
	}

	private void assertNext(String cron, Predicate<LocalDateTime> matches) throws Exception {
		LocalDateTime now = LocalDateTime.now().withNano(0);
		LCalendar next = new LCronScheduler(cron).getNextLCalendar();

		LocalDateTime expected = now.truncatedTo(ChronoUnit.MINUTES);
		while (expected.isBefore(now) || !matches.test(expected)) {
			expected = expected.plusMinutes(1);
		}
		assertEquals(expected.toString().replace("T", "").replace("-", "").replace(":", "") + "00", format(next),
				cron);
	}

	private Path schedulerFile(String schedulers) throws Exception {
		Path file = Files.createTempFile(dir, "scheduler", ".xml");
		Files.write(file, ("<schedulers>" + schedulers + "</schedulers>").getBytes(StandardCharsets.UTF_8));
		return file;
	}

	/**
	 * yyyyMMddHHmmss of now plus the given seconds.
	 */
	private static String dday(int seconds) {
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.SECOND, seconds);
		return new SimpleDateFormat("yyyyMMddHHmmss").format(calendar.getTime());
	}

	private static String format(LCalendar c) {
		return String.format("%04d%02d%02d%02d%02d%02d", c.getYear(), c.getMonth() + 1, c.getDay(), c.getHour(),
				c.getMinute(), c.getSecond());
	}

	private static ServletContextEvent event(Map<String, String> params) {
		ServletContext context = (ServletContext) Proxy.newProxyInstance(LSchedulerTest.class.getClassLoader(),
				new Class[] { ServletContext.class },
				(proxy, method, args) -> "getInitParameter".equals(method.getName()) ? params.get(args[0]) : null);
		return new ServletContextEvent(context);
	}

	private static void assertCode(String code, org.junit.jupiter.api.function.Executable executable) {
		assertEquals(code, assertThrows(DevonException.class, executable).getCode());
	}
}
