package raltevan.service.excel.util;

import java.util.ArrayList;
import java.util.List;

/**
 * 엑셀 파일 하나에 대한 배치작업 결과. 시트별 결과(LSheetBatchResult)를 시트 순서대로 모은다.
 */
public class LExcelBatchResult {

	private String fileName;

	private List sheetResults;

	private long elapsedTime;

	/**
	 * @param fileName
	 *            작업한 파일 이름
	 * @param sheetCount
	 *            파일의 시트 개수
	 */
	public LExcelBatchResult(String fileName, int sheetCount) {
		this.fileName = fileName;
		this.sheetResults = new ArrayList(sheetCount);
	}

	/**
	 * 시트 결과 추가
	 * 
	 * @param sheetResult
	 *            시트 결과
	 */
	public void addSheetResult(LSheetBatchResult sheetResult) {
		sheetResults.add(sheetResult);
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
	 * 작업한 파일 이름 반환
	 * 
	 * @return 파일 이름
	 */
	public String getFileName() {
		return fileName;
	}

	/**
	 * 시트별 결과 반환
	 * 
	 * @return LSheetBatchResult 목록
	 */
	public List getSheetResults() {
		return sheetResults;
	}
}
