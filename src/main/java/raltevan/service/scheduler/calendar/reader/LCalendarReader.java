/*
 * Turns a CSV file into a list of LCalendar objects. LCSVUtil.toArray supplies a matrix whose
 * first row names the columns. Each later row is keyed by those names, parsed into year, month,
 * day, hour, minute and second, and passed to LCalendar.getInstance together with its memorial
 * text. An empty file, a short row or a non-numeric field each end as FRM_SCH_005.
 */
package raltevan.service.scheduler.calendar.reader;

import devon.core.exception.DevonException;
import devon.core.exception.LExceptionPitcher;

import raltevan.service.scheduler.calendar.LCalendar;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LCalendarReader {
	public static List read(File file) throws DevonException {
		List list = new ArrayList();
		try {
			String[][] matrix = LCSVUtil.toArray(file);

			int rowSize = matrix.length;
			if (matrix.length == 0) {
				LExceptionPitcher.throwDevonException("FRM_SCH_005", LCalendarReader.class,
						"read(File file)");
			}
			int colSize = matrix[0].length;

			Integer year;
			Integer month;
			Integer day;
			Integer hour;
			Integer minute;
			Integer second;
			String memorial;

			HashMap map = new HashMap();

			// Starts at 1 to skip the header row, so a file with only a header gives an empty
			// list.
			for (int inx = 1; inx < rowSize; inx++) {
				// Cells past the header width are ignored. A row with fewer cells than headers is
				// rejected, so the inner loop never indexes past the end of the row.
				if (matrix[inx].length < colSize) {
					LExceptionPitcher.throwDevonException("FRM_SCH_005", LCalendarReader.class,
							"read(File file)");
				}
				for (int iny = 0; iny < colSize; iny++) {
					String key = matrix[0][iny].toLowerCase();
					map.put(key, matrix[inx][iny]);
				}

				// A missing column yields null, which the Integer parse rejects with
				// NumberFormatException, so that also becomes FRM_SCH_005.
				year = new Integer((String) map.get("year"));
				month = new Integer((String) map.get("month"));
				day = new Integer((String) map.get("day"));
				hour = new Integer((String) map.get("hour"));
				minute = new Integer((String) map.get("minute"));
				second = new Integer((String) map.get("second"));
				memorial = (String) map.get("memorial");

				LCalendar lCalendar = LCalendar.getInstance(year.intValue(), month.intValue(),
						day.intValue(), hour.intValue(), minute.intValue(), second.intValue());
				lCalendar.setMemorial(memorial);
				list.add(lCalendar);
			}

			return list;
		} catch (NumberFormatException ne) {
			LExceptionPitcher.throwDevonException("FRM_SCH_005", LCalendarReader.class,
					"read(File file)", ne);
		}
		return list;
	}
}
