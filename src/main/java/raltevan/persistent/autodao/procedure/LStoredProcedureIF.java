package raltevan.persistent.autodao.procedure;

import devon.core.collection.LData;
import devon.core.exception.DevonException;

import raltevan.persistent.autodao.LCommonDao;
import raltevan.persistent.autodao.converter.LResultSetConverterIF;

import java.sql.CallableStatement;

/**
 * Runs a CallableStatement in one of three modes. Each mode returns an LData holding OUT values
 * under their parameter keys, plus results under keys fixed by the implementation. The converter
 * set here shapes every result set.
 */
public interface LStoredProcedureIF {

	/**
	 * ResultSet Record Query CallableStatement 를 manipulation 한다.
	 * executeQuery 메소드인 경우 returnData 는 OUT 파라미터와 ResultSet 변환 결과를 반환한다.
	 * 
	 * @param dao
	 * @param cstmt
	 * @throws DevonException
	 */
	public LData executeQuery(LCommonDao dao, CallableStatement cstmt)
			throws DevonException;

	/**
	 * Update/Delete Record/Query CallableStatement 를 manipulation 한다.
	 * executeUpdate 메소드인 경우 returnData 는 OUT 파라미터와 updateCount 를
	 * 반환한다.
	 * 
	 * @param dao
	 * @param cstmt
	 * @throws DevonException
	 */
	public LData executeUpdate(LCommonDao dao, CallableStatement cstmt)
			throws DevonException;

	/**
	 * 복수개의 ResultSet 및 updateCount 를 반환할 수 있는 CallableStatement를
	 * manipulation 한다. execute 메소드인 경우 returnData에는 ResultSet, updateCount,
	 * OUT 파라미터값을 모두 반환한다.
	 * 
	 * @param dao
	 * @param cstmt
	 * @throws DevonException
	 */
	public LData execute(LCommonDao dao, CallableStatement cstmt)
			throws DevonException;

	/**
	 * StoredProcedure에 사용될 ResultSet Converter를 설정한다.
	 * 
	 * @param converter
	 * @throws DevonException
	 */
	public void setLResultSetConverter(LResultSetConverterIF<?> converter)
			throws DevonException;
}
