/*
 * Tests the scheduler's CSV readers. LCalendarReader rows, named in a scheduler file, feed an
 * LDDayScheduler started through LSchedulingManager. LDateReader turns holiday rows into LDate
 * objects. Both readers reject bad numbers with code FRM_SCH_005, and a missing file with
 * FRM_SCH_001. LCSVUtil copies CSV rows into a table through an INSERT statement and writes them
 * back out through a SELECT. Each test writes its input into the temp directory through csv(). The
 * database test needs a MariaDB server on localhost with a devon database and user.
 */
package raltevan.service.scheduler.calendar.reader;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import devon.core.exception.DevonException;

import raltevan.service.scheduler.LSchedulerTestJob;
import raltevan.service.scheduler.LSchedulingManager;
import raltevan.service.scheduler.calendar.LCalendar;
import raltevan.service.scheduler.calendar.LDate;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * SC3: calendar and holiday CSV files, and CSV to and from a database.
 */
class LCalendarReaderTest {

	/**
	 * JUnit gives each test a fresh directory, so the CSV and scheduler files of one test never
	 * meet another's.
	 */
	@TempDir
	Path dir;

	// A calendar file named in the scheduler file feeds a d-day scheduler: the past row is dropped
	// and the job fires at the next row's time (month 1 = January), which carries its memorial.
	@Test
	void calendarFileFeedsADdayScheduler() throws Exception {
		Calendar soon = Calendar.getInstance();
		// One second ahead keeps the row in the future when it is read, yet lets it fire well
		// within the 5-second poll.
		soon.add(Calendar.SECOND, 1);
		// The rows are a header, the coming time with a quoted memorial that contains a comma, a
		// blank line, and a row from 2000. The 2000 row is past and is dropped. Pattern M writes
		// the month from 1, which matches the file's rule that 1 is January.
		File file = csv("Year,Month,Day,Hour,Minute,Second,Memorial\n"
				+ new SimpleDateFormat("yyyy,M,d,H,m,s").format(soon.getTime()) + ",\"Open, day\"\n"
				+ "\n"
				+ "2000,5,5,0,0,0,past\n");
		Path schedulers = dir.resolve("schedulers.xml");
		// The calendar element names the CSV in place of an expression, so the d-day list comes
		// from the file.
		Files.write(schedulers, ("<scheduler name=\"calendar\"><class>raltevan.service.scheduler.LDDayScheduler</class>"
				+ "<calendar>" + file + "</calendar><interval>20</interval>"
				+ "<job class=\"raltevan.service.scheduler.LSchedulerTestJob\"/></scheduler>").getBytes(StandardCharsets.UTF_8));
		// FIRED is static and shared with the scheduler tests, so it is emptied before this
		// scheduler can fire.
		LSchedulerTestJob.FIRED.clear();
		LSchedulingManager manager = LSchedulingManager.getInstance();
		manager.setFilePath(schedulers.toString());

		manager.schedule("calendar");
		Object[] fired = LSchedulerTestJob.FIRED.poll(5, TimeUnit.SECONDS);
		// The scheduler is stopped before the assertions, so its thread ends whatever they find.
		manager.stop("calendar");

		LCalendar calendar = (LCalendar) fired[0];
		// getMonth counts from 0, hence the +1, so both sides print the same local time to the
		// second.
		assertEquals(new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(soon.getTime()), String.format(
				"%04d/%02d/%02d %02d:%02d:%02d", calendar.getYear(), calendar.getMonth() + 1, calendar.getDay(),
				calendar.getHour(), calendar.getMinute(), calendar.getSecond()));
		// The memorial keeps its surrounding quotes as they stood in the file.
		assertEquals("\"Open, day\"", calendar.getLDate().getMemorial());
	}

	// A holiday file reads a numeric month and its name alike (1 = JAN).
	@Test
	void holidayFileReadsNumericAndNamedMonthsAlike() throws Exception {
		// The header is lower case, and the second row names the month instead of numbering it.
		List list = LDateReader.read(csv("year,month,day,memorial\n2030,1,1,New Year\n2030,JAN,1,Same\n"));

		LDate numeric = (LDate) list.get(0);
		// LDate keeps months from 0, so file month 1 is 0 here.
		assertEquals(0, numeric.getMonth());
		// The two rows differ only in memorial yet compare equal, so LDate equality does not
		// depend on the memorial.
		assertEquals(numeric, list.get(1));
		assertEquals("New Year", numeric.getMemorial());
	}

	@Test
	void readersRejectBadNumbersAndEmptyFiles() throws Exception {
		// The x in the month column is not a number.
		assertCode("FRM_SCH_005", () -> LCalendarReader.read(csv("year,month,day,hour,minute,second\n2030,x,1,0,0,0\n")));
		assertCode("FRM_SCH_005", () -> LDateReader.read(csv("year,month,day\n2030,FOO,1\n")));
		// An empty file is refused with the same code as a bad value.
		assertCode("FRM_SCH_005", () -> LDateReader.read(csv("")));
		assertCode("FRM_SCH_001", () -> LDateReader.read(dir.resolve("none.csv").toFile()));
	}

	// CSV to a table and back on MariaDB: quoted commas stay in one field.
	@Test
	void csvGoesToTheDatabaseAndBack() throws Exception {
		// This CSV has no header, and its last line has no line ending.
		File in = csv("2030,\"a,b\"\n2031,c");
		File out = dir.resolve("out.csv").toFile();
		try (Connection conn = DriverManager.getConnection("jdbc:mariadb://localhost:3306/devon", "devon", "devon");
				Statement st = conn.createStatement()) {
			// A temporary table exists only for this connection and is gone once the try block
			// closes it.
			st.execute("CREATE TEMPORARY TABLE sch_csv (y VARCHAR(10), memo VARCHAR(20))");
			try (PreparedStatement insert = conn.prepareStatement("INSERT INTO sch_csv VALUES (?, ?)")) {
				LCSVUtil.toDB(in, insert);
			}
			try (PreparedStatement select = conn.prepareStatement("SELECT y, memo FROM sch_csv ORDER BY y")) {
				LCSVUtil.fromDB(out, select);
			}
		}
		// Written lines end with CR LF, the field with a comma is quoted again, and the last line
		// gets no terminator.
		assertEquals("2030,\"a,b\"\r\n2031,c", new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8));
	}

	private File csv(String text) throws Exception {
		Path file = Files.createTempFile(dir, "calendar", ".csv");
		Files.write(file, text.getBytes(StandardCharsets.UTF_8));
		return file.toFile();
	}

	/**
	 * Passes only when a DevonException with exactly this code is thrown.
	 */
	private static void assertCode(String code, org.junit.jupiter.api.function.Executable executable) {
		assertEquals(code, assertThrows(DevonException.class, executable).getCode());
	}
}
