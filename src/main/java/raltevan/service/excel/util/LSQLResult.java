package raltevan.service.excel.util;

import devon.core.log.LLog;
import devon.core.log.LLogUtils;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 쿼리 실행 후 결과를 담기 위한 클래스
 */
public class LSQLResult {

	/**
	 * Same rows in the same order: as maps keyed by column name and as arrays by position.
	 */
	private List rowMaps = new ArrayList();
	private List rowArrays = new ArrayList();
	private String[] columns;

	/**
	 * LSQLResult 시작 위치값은 StartRow를 설정하고, 표시할 행의 데이터 Record Count는 MaxRows를 설정한다.<br>
	 * 
	 * @param rs
	 *            결과셋
	 * @param startRow
	 *            시작row
	 * @param maxRows
	 *            최대 필요한 row수 (0 이하일 경우에는 전부)
	 * @exception SQLException
	 *                결과셋을 읽는 중 오류
	 */
	public LSQLResult(ResultSet rs, final int startRow, final int maxRows)
			throws SQLException {
		try {

			ResultSetMetaData rsmd = rs.getMetaData();
			readColumnNames(rsmd);
			int columnCount = rsmd.getColumnCount();

			int recordCount = 0;

			// endRow is exclusive. startRow 20, maxRows 10 gives 30, keeping records 20 to 29;
			// with startRow 0 it stays maxRows.
			int endRow = maxRows;
			if (maxRows > 0 && startRow > 0) {
				endRow = startRow + maxRows;
			}

			// rowMaps, rowArrays에 데이터를 세팅한다.
			while (rs.next()) {
				// continue, not break: the remaining rows are read and dropped, and recordCount
				// stops growing.
				if (maxRows > 0 && recordCount >= endRow) {
					// Max Row를 만족하면 다음 row로 이동한다.
					continue;
				}
				if (recordCount >= startRow) {
					Map rowMap = new HashMap();
					Object[] rowArray = new Object[columnCount];
					for (int i = 1; i <= columnCount; i++) {
						Object obj = rs.getObject(i);
						// SQL NULL is stored as "" in both views.
						if (rs.wasNull() == true) {
							obj = "";
						}
						rowArray[i - 1] = obj;
						// Duplicate column names keep only the last value in the map; the array
						// keeps all.
						rowMap.put(getColumn(i - 1), obj);
					}
					rowMaps.add(rowMap);
					rowArrays.add(rowArray);
				}
				recordCount++;
			}
		} catch (SQLException e) {
			LLog.devon.write(LLogUtils.toDefaultLogForm(getClass().getName(),
					"LSQLResult(ResultSet rs, int startRow, int maxRows)", e
							.toString()));
			throw e;
		}
	}

	/**
	 * 주어진 index에 해당하는 필드명을 반환
	 * 
	 * @param i
	 *            index
	 * @return 필드명
	 */
	public String getColumn(final int i) {
		// Out-of-range indexes give null.
		if (i >= 0 && i < columns.length) {
			return columns[i];
		} else {
			return null;
		}
	}

	/**
	 * 필드명을 얻어온다
	 * 
	 * @return 필드명
	 */
	public String[] getColumns() {
		// The internal array is returned, not a copy.
		return columns;
	}

	/**
	 * 검색 결과의 해쉬 테이블 리스트를 반환
	 * 
	 * @return Map[]
	 */
	public Map[] getRows() {
		if (rowMaps == null) {
			return null;
		} else {
			return (Map[]) rowMaps.toArray(new Map[0]);
		}
	}

	/**
	 * 검색결과의 Array List를 반환
	 * 
	 * @return Object[][]
	 */
	public Object[][] getRowsByIndex() {
		if (rowArrays == null) {
			return null;
		} else {
			return (Object[][]) rowArrays.toArray(new Object[0][0]);
		}
	}

	/**
	 * 검색된 row의 갯수를 반환
	 * 
	 * @return int
	 */
	public int getRowsCount() {
		if (rowMaps == null) {
			return -1;
		} else {
			return rowMaps.size();
		}
	}

	//-----------------------------------------------

	/**
	 * 필드명을 읽어온다
	 * 
	 * @param rsmd
	 *            메타
	 * @exception SQLException
	 *                메타데이터를 읽는 중 오류
	 */
	private void readColumnNames(final ResultSetMetaData rsmd)
			throws SQLException {
		int columnCount = rsmd.getColumnCount();
		columns = new String[columnCount];
		for (int i = 1; i <= columnCount; i++) {
			columns[i - 1] = rsmd.getColumnName(i);
		}
	}

}
