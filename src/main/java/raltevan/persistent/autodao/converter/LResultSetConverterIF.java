package raltevan.persistent.autodao.converter;

import devon.core.exception.DevonException;

import java.sql.ResultSet;

/** 
 * ResultSet 변환기.<br/> 
 * 
 * */
public interface LResultSetConverterIF<T>
{
	
	/** 리절트셋을 다른 타입으로 변환한다.<br/>
	 * 
	 * @param ResultSet rs : 원본 리절트셋
	 * @param boolean isMetadata : 메타데이터 구성여부
	 * @param String statement : SQL 명령어
	 * @param int limitCount : 최대 가져오는 데이터 행수
	 * @param boolean isDataCut : 개수 이상시 자르기 여부
	 * @return T : 변환된 타입 
	 * @throws DevonException
	 * 
	 * */
	public T convert(ResultSet rs
			, boolean isMetadata
			, String statement
			, int limitCount
			, boolean isDataCut) throws DevonException;
	
}
