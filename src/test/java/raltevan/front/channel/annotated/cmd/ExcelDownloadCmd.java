/*
 * Streams the rows of one query as a download named report, in CSV, XLSX or XLS by the type
 * parameter; the null handler leaves the streamed response as the whole answer.
 */
package raltevan.front.channel.annotated.cmd;

import raltevan.front.annotation.Action;
import raltevan.front.command.LAbstractCommand;
import raltevan.service.excel.poi.LPOIDao;

/**
 * Sends the table XL_DOWNLOAD as a download: /annotated/excelDownload.do?type=xls|xlsx|csv.
 */
@Action(handler = "null")
public class ExcelDownloadCmd extends LAbstractCommand {
	public void execute() throws Exception {
		LPOIDao dao = new LPOIDao("SELECT ID, NAME FROM XL_DOWNLOAD ORDER BY ID");
		// Any type other than csv or xlsx, a missing one included, gives the XLS format.
		String type = data.getString("type");
		if ("csv".equals(type))
			dao.executeCSV().toStream("report");
		else if ("xlsx".equals(type))
			dao.executeExcelx("report").toStream("report");
		else
			dao.executeExcel("report").toStream("report");
	}
}
