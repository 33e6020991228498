package raltevan.persistent.autodao.lob;

import devon.core.collection.LData;
import devon.core.exception.DevonException;

import java.sql.Clob;

/** 
 * LOB 컬럼의 데이터를 저장/조회 하는데 오라클과 웹로직의 구현 방법이 틀리므로
 * 이를 공통으로 사용할 수 있게 하기 위함.<br/> 
 * 
 * */
public interface LLobIF
{
	/** 
	 * CLOB컬럼을 입력한다.
	 * 
	 * @param Clob clobValue
	 * @param LData patameterData
	 * @param String attrName
	 * @throws DevonException
	 * 
	 * */
	public void writeClob(Clob clobValue, LData patameterData, String attrName)
		throws DevonException;
}
