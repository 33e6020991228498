/*
 * Reads a CSV file into LDate objects, one per row after the header row, whose lowercased cells
 * name the columns. Only year, month, day and memorial are used. The month may be text or a
 * 1-based number, and the LDate receives it 0-based. Number parse failures surface as FRM_SCH_005.
 */
package raltevan.service.scheduler.calendar.reader;

import devon.core.exception.DevonException;
import devon.core.exception.LExceptionPitcher;

import raltevan.service.scheduler.calendar.LDate;
import raltevan.service.scheduler.calendar.LFormatter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LDateReader {
	public static List read(File file) throws DevonException {
		List list = new ArrayList();
		try {
			String[][] matrix = LCSVUtil.toArray(file);

			int rowSize = matrix.length;
			if (rowSize == 0) {
				LExceptionPitcher.throwDevonException("FRM_SCH_005", LDateReader.class,
						"read(File file)");
			}
			int colSize = matrix[0].length;

			Integer year;
			Integer month;
			Integer day;
			String memorial;

			// One map serves every row, and each row overwrites the same header keys. If two
			// header names are equal, the rightmost column wins.
			HashMap map = new HashMap();

			for (int inx = 1; inx < rowSize; inx++) {
				for (int iny = 0; iny < colSize; iny++) {
					String key = matrix[0][iny].toLowerCase();
					map.put(key, matrix[inx][iny]);
				}

				year = new Integer((String) map.get("year"));

				String strMonth = (String) map.get("month");
				// Month is first resolved through LFormatter. Only when that returns null is it
				// parsed as a number (1 = January, as LCalendarReader reads it), so a month text
				// that is neither ends as FRM_SCH_005.
				month = LFormatter.strToIntMonth(strMonth);
				if (month == null)
					month = new Integer(Integer.parseInt(strMonth) - 1);

				day = new Integer((String) map.get("day"));
				memorial = (String) map.get("memorial");

				LDate lDate = new LDate(year.intValue(), month.intValue(), day.intValue());
				lDate.setMemorial(memorial);
				list.add(lDate);
			}

			return list;
		} catch (NumberFormatException ne) {
			LExceptionPitcher.throwDevonException("FRM_SCH_005", LDateReader.class,
					"read(File file)", ne);
		}
		return list;
	}
}
