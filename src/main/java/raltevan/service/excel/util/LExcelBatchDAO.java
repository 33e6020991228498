package raltevan.service.excel.util;

import devon.core.log.LLog;
import devon.core.log.LLogUtils;

import raltevan.persistent.dao.LConnectionManager;
import raltevan.persistent.dao.LDao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import jxl.Cell;
import jxl.CellType;
import jxl.Sheet;

public class LExcelBatchDAO extends LDao {
	/**
	 * Per thread, so concurrent calls on one DAO instance keep separate saved flags.
	 */
	private ThreadLocal savedAutoCommit = new ThreadLocal();

	private void saveAutoCommit(Connection conn) throws SQLException {
		savedAutoCommit.set(new Boolean(conn.getAutoCommit()));
	}

	/*
	 * 트랜잭션을 시작할 때 Autocommit이 설정되어 있었는지 기억해 두어, 트랜잭션이 끝났을 때 커밋이 되도록 AutoCommit을
	 * 설정해 준다.
	 */
	private void restoreAutoCommit(Connection conn) throws SQLException {
		// Needs saveAutoCommit on the same thread first; otherwise get() is null and unboxing
		// throws NullPointerException.
		conn.setAutoCommit(((Boolean) savedAutoCommit.get()).booleanValue());
	}

	/*
	 * 트랜잭션 시작
	 */
	private void beginTx(Connection conn) throws SQLException {

		if (conn != null) {

			saveAutoCommit(conn); // 자동커밋 상태를 기억해 놓는다.
			conn.setAutoCommit(false);
		}
	}

	/*
	 * 트랜잭션을 취소
	 */
	private void cancelTx2(Connection conn) {
		try {
			if (conn != null) {
				conn.rollback(); //rollback실행
			}
			restoreAutoCommit(conn); //autocommit을 원상 복귀시킨다.
		} catch (SQLException ignore) {
			// Only logged, so a failing rollback does not hide the row error that caused it.
			LLog.devon.write(LLogUtils.toDefaultLogForm(getClass()
					.getName(), "cancelTx(Connection conn)",
					"SQLExcpetion while canceling transaction : " + ignore));
		}
	}

	/*
	 * 트랜잭션을 종료
	 */
	protected void endTx(Connection conn) throws SQLException {
		if (conn != null) {
			// Commit first, then hand the connection back in its original auto-commit mode.
			conn.commit(); // 커밋실행
			restoreAutoCommit(conn); // 자동커밋 설정을 복원
		}
	}

	/*
	 * * SQL문에 파라미터를 할당한다.
	 */
	public void assignParameters(PreparedStatement pstmt, Cell[] row,
			int column_length) throws SQLException {
		// One statement serves every row, so the previous row's values must not carry over.
		pstmt.clearParameters(); // 이전에 등록된 파라미터들을 지운다.
		// 순서대로 파라미터를 넣어준다.
		for (int i = 0; i < column_length; i++) {
			// Indexes are 1-based. Where a row is shorter than the header, row[i] throws and the
			// catch binds null.
			try {
				if (row[i].getType () == CellType.EMPTY) { //공백이면 null처리한다.
					pstmt.setString(i + 1, null);
				}else{
					pstmt.setString(i + 1, row[i].getContents()); //순서대로 파라미터를 넣어준다.
				}
			} catch (Exception e) {
				pstmt.setString(i + 1, null); // 셀을 읽을 수 없는 경우 null을 셋팅해준다.
			}
		}
	}

	/*
	 * this method in order to create a statement string. Creating insert
	 * statement parameter dynamic creation
	 */
	public String createInsertSql(Sheet sheet)
			throws ArrayIndexOutOfBoundsException {
		// Row 0 is the header; an empty header makes edit_field[length - 1] throw.
		Cell[] edit_field = sheet.getRow(0);
		int length = edit_field.length;

		String insert_sql = " INSERT INTO ";

		// Example: sheet EMP with header ID, NAME gives " INSERT INTO EMP (ID, NAME)  VALUES ( ?,
		// ? ) ".
		insert_sql = new StringBuffer(insert_sql).append(toIdentifier(sheet.getName())) // sheet_name
		.append(" (").toString();

		for (int i = 0; i < length - 1; i++) {
			insert_sql = new StringBuffer(String.valueOf(insert_sql)).append(
					toIdentifier(edit_field[i].getContents())).append(", ").toString();
		}

		insert_sql = new StringBuffer(String.valueOf(insert_sql)).append(
				toIdentifier(edit_field[length - 1].getContents())).append(") ").toString();

		insert_sql = new StringBuffer(String.valueOf(insert_sql)).append(
				" VALUES ( ").toString();

		for (int i = 0; i < edit_field.length - 1; i++) {

			insert_sql = new StringBuffer(String.valueOf(insert_sql)).append(
					"?, ").toString();
		}
		insert_sql = new StringBuffer(String.valueOf(insert_sql)).append("? ) ")
				.toString();
		LLog.devon.write(LLogUtils.toDefaultLogForm(getClass()
				.getName(), "createInsertSql(Sheet sheet)", new StringBuffer(
				String.valueOf(sheet.getName())).append(" 시트에 대한 sql문 : ")
				.append(insert_sql).toString()));
		return insert_sql;
	}

	/*
	 * 테이블명, 컬럼명으로 사용할 수 있는 식별자인지 확인한다.
	 */
	private String toIdentifier(String name) {
		// Names go into the SQL text, so only letters, digits, _, $, # and . pass; null or blank
		// throws.
		String identifier = (name == null) ? "" : name.trim();
		if (identifier.length() == 0) {
			throw new IllegalArgumentException("Invalid identifier : " + name);
		}
		for (int i = 0; i < identifier.length(); i++) {
			char c = identifier.charAt(i);
			if (!Character.isLetterOrDigit(c) && c != '_' && c != '$'
					&& c != '#' && c != '.') {
				throw new IllegalArgumentException("Invalid identifier : " + name);
			}
		}
		return identifier;
	}

	private boolean isEmpty (Sheet sheet){
		// A sheet holding only a header row counts as empty.
		if(sheet.getRows () > 1 && sheet.getRow (0).length != 0 ){
			return false;
		}
		return true;
	}
	/**
	 * Sheet를 입력받아서 트랜잭션 단위로 업데이트 한다.
	 * 
	 * @param sheet 작업 시트
	 * @param on_error_rollback 에러 발생 시 즉시 Rollback 할지 여부
	 * @return 배치 작업 결과
	 */
	public LSheetBatchResult insertSheetTx(Sheet sheet,
			boolean on_error_rollback) {


		LSheetBatchResult result = new LSheetBatchResult (sheet);
		if(isEmpty (sheet)){
			result.addErrorMessage ("시트가 비어 있습니다.");
			return result;
		}
		Connection conn = null;
		PreparedStatement pstmt = null;

		int success_count = 0;
		long start_time = System.currentTimeMillis();
		try {
			String insert_sql = createInsertSql(sheet); //인서트 문장을 생성한다.
			result.setBatchQuery (insert_sql);
			conn = LConnectionManager.getConnection(); //새로운 커넥션 생성
			beginTx(conn); //트랜잭션을 시작한다.

			pstmt = conn.prepareStatement(insert_sql); // PreparedStatement 생성
			Cell row[];
			// In messages i is the data index and i + 1 the sheet row, e.g. i = 3 gives "3번째 자료(4번
			// 행)".
			for (int i = 1; i < sheet.getRows(); i++) { // 각각의 레코드를 데이터베이스에
				// 저장한다.
				row = sheet.getRow(i);
				try {

					assignParameters(pstmt, row, sheet.getRow (0).length); // 파라미터설정
					pstmt.executeUpdate(); //쿼리를 실행한다.
					success_count++;
				} catch (SQLException e) {
					result
							.addErrorMessage (i + "번째 자료(" + (i + 1) + "번 행) : " + e.getMessage ());
					LLog.devon.write(LLogUtils.toDefaultLogForm(getClass().getName(),
							"insertSheetTx(Sheet sheet, boolean on_error_rollback)",
							new StringBuffer(String.valueOf(sheet.getName()))
									.append(" 시트(").append(i + 1).append("번 행의  ")
									.append(e.getMessage()).append(" 과 같은 이유로 배치 작업이 실패,").append(" RollBack 하였습니다.").toString()));
					// 에러 설정 옵션이 켜져 있는 경우에는 에러가 발생할 경우 즉시 Rollback 한다.
					if (on_error_rollback) {
						cancelTx2(conn);
						// The rollback discarded earlier inserts, so none count as successes.
						success_count = 0;
						break;
					}
				}
			}
			endTx(conn); //트랜잭션을 종료한다.

		} catch (ArrayIndexOutOfBoundsException e){
			LLog.devon.write(LLogUtils.toDefaultLogForm(getClass().getName(),
					"insertSheetTx(Sheet sheet, boolean on_error_rollback)",
					new StringBuffer(String.valueOf(sheet.getName()))
							.append(" 시트에 매핑되는 테이블이 없습니다.")
							.append(" : ").append(e).toString()));
		}catch (Exception e) {

			result.addErrorMessage (e.getMessage ());
			LLog.devon.write(LLogUtils.toDefaultLogForm(getClass().getName(),
					"insertSheetTx(Sheet sheet, boolean on_error_rollback)",
					new StringBuffer(String.valueOf(sheet.getName()))
					.append(" 시트에 대한 배치작업이 실패하였습니다.")
							.append(" : ").append(e).toString()));
		} finally {
			close(pstmt);
			LConnectionManager.closeConnection(conn); //자원 반납
		} 
		
		long end_time = System.currentTimeMillis();
		result.setElapsedTime (end_time - start_time);
		result.setSuccessCount (success_count);
		return result;
	}// insertSheetTx() method end
} // class end
