package raltevan.service.excel.util;

import java.util.ArrayList;
import java.util.List;

import jxl.Sheet;

/**
 * Sheet Batch 작업에 대한 결과값, 전체 시트에 대한 정보를 반환한다.
 */
public class LSheetBatchResult {

	private String sheetName;

	private int rowCount;
	private int columnCount;
	private int successCount;

	private String batchQuery;
	private long elapsedTime;
	private List errorMessages;

	/**
	 * Sheet 에서 각 Column 카운트, 총 Row 카운트를 설정한다.
	 * 
	 * @param sheet
	 *            작업 시트
	 */
	public LSheetBatchResult(Sheet sheet) {
		this.sheetName = sheet.getName();
		// The header row is excluded: 11 sheet rows give 10.
		this.rowCount = (sheet.getRows() > 0) ? sheet.getRows() - 1 : 0;
		// Column count comes from the header row only.
		this.columnCount = sheet.getRow(0).length;
		errorMessages = new ArrayList();
	}

	/**
	 * 에러 메시지 추가
	 * 
	 * @param message
	 *            에러 메시지
	 */
	public void addErrorMessage (String message){
		errorMessages.add(message);
	}

	/**
	 * Batch 업데이트에 사용된 쿼리 스트링
	 * 
	 * @return 쿼리스 트링
	 */
	public String getBatchQuery() {
		return batchQuery;
	}

	/**
	 * 총 Column 의 개수 (첫 행 기준)
	 * 
	 * @return Column 개수
	 */
	public int getColumnCount() {
		return columnCount;
	}

	/**
	 * 업데이트가 진행 되는데 걸린 시간
	 * 
	 * @return 걸린 소요 시간
	 */
	public long getElapsedTime() {
		return elapsedTime;
	}

	/**
	 * 에러 메시지 가져 오기
	 * 
	 * @return 에러메시지
	 */
	public List getErrorMessages (){
		// The live list is returned; callers' changes show in the result.
		return errorMessages;
	}
	/**
	 * 실패한 건수 반환
	 * 
	 * @return 실패한 건수
	 */
	public int getFailureCount() {
		// Derived, not counted: 10 rows with 7 successes give 3. After an on-error rollback
		// successCount is 0, so every row counts as failed.
		return rowCount - successCount;
	}

	/**
	 * 총 Row 의 개수 (헤더 행 제외)
	 * 
	 * @return 총 row 갯수.
	 */
	public int getRowCount() {
		return rowCount;
	}

	/**
	 * 현재 시트 이름 반환
	 * 
	 * @return 시트 명
	 */
	public String getSheetName() {
		return sheetName;
	}

	/**
	 * 성공한 건수 반환
	 * 
	 * @return 성공한 건수
	 */
	public int getSuccessCount() {
		return successCount;
	}

	/**
	 * Batch 업데이트에 사용된 쿼리 스트링을 설정한다.
	 * 
	 * @param batchQuery
	 *            쿼리스트링
	 */
	public void setBatchQuery(String batchQuery) {
		this.batchQuery = batchQuery;
	}

	/**
	 * 걸린 소요 시간 설정
	 * 
	 * @param elapsedTime
	 *            소요 시간
	 */
	public void setElapsedTime(long elapsedTime) {
		this.elapsedTime = elapsedTime;
	}

	/**
	 * 성공한 건수 설정
	 * 
	 * @param successCount
	 *            성공한 건수
	 */
	public void setSuccessCount(int successCount) {
		this.successCount = successCount;
	}

	/**
	 * 결과에 대한 로그 문장 반환
	 */
	public String toString() {
		StringBuffer result = new StringBuffer();

		// Example: "EMP 시트에 대한 배치작업 결과 : 총 자료 건수 = 10/ 입력 건수 = 7/ 실패 건수 = 3".
		result.append(getSheetName()).append(" 시트에 대한 배치작업 결과 : ").append("총 자료 건수 = ")
				.append(new StringBuffer().append(getRowCount()).append("/ ")
						.toString()).append("입력 건수 = ")
				.append(new StringBuffer().append(getSuccessCount())
						.append("/ ").toString()).append("실패 건수 = ").append(
						getFailureCount());

		return result.toString();
	}
}
