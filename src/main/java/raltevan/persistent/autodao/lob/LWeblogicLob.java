/*
 * Writes a string attribute of an LData into a CLOB obtained through WebLogic's Oracle thin driver
 * wrapper, with the same null handling, error codes and closing as the Oracle variant that
 * LLobFactory can choose instead.
 */
package raltevan.persistent.autodao.lob;

import devon.core.collection.LData;
import devon.core.exception.DevonException;
import devon.core.exception.LExceptionPitcher;
import devon.core.log.LLog;
import devon.core.log.LLogUtils;

import java.io.IOException;
import java.io.Writer;
import java.sql.Clob;
import java.sql.SQLException;

import weblogic.jdbc.vendor.oracle.OracleThinClob;

/** 
 * LOB 컬럼의 데이터를 저장/조회 하는데 웹로직의 구현 방식을 이용하도록 한다.<br/> 
 * 
 * */
public class LWeblogicLob implements LLobIF
{
	/**
	 * CLOB컬럼을 입력한다.
	 * 
	 * @param Clob clobValue
	 * @param LData patameterData
	 * @param String attrName
	 * @throws DevonException
	 * */
	@Override
	public void writeClob(Clob clobValue, LData patameterData, String attrName) 
		throws DevonException
	{
		Writer clobWriter = null;

		try
		{
			// clobValue must be a WebLogic OracleThinClob, as LLobFactory picks this class for
			// WEBLOGIC or jdbc:bea:oracle: URLs; any other type fails the cast and ends as
			// FRM_DAO_011.
			clobWriter = 
				((OracleThinClob)clobValue).getCharacterOutputStream();

			// When the attribute is null nothing is written, so existing CLOB content is kept.
			if(patameterData.getString(attrName) != null)
			{
				clobWriter.write(patameterData.getString(attrName));
			}
		}
		catch(SQLException se)
		{
			// FRM_DAO_008 covers SQLException from opening the stream; IOException and anything
			// else become FRM_DAO_011.
			LExceptionPitcher.throwDevonException(
				 "FRM_DAO_008"
				, LOracle9StandardLob.class
				, "writeClob(Clob clobValue, LData patameterData, String attrName)"
				, se);
		}
		catch(IOException ioe)
		{
			LExceptionPitcher.throwDevonException(
				 "FRM_DAO_011"
				, LOracle9StandardLob.class
				, "writeClob(Clob clobValue, LData patameterData, String attrName)"
				, ioe);
		}
		catch(Exception e)
		{
			LExceptionPitcher.throwDevonException(
				 "FRM_DAO_011"
				, LOracle9StandardLob.class
				, "writeClob(Clob clobValue, LData patameterData, String attrName)"
				, e);
		}
		finally
		{
			try
			{
				// Close failures are logged under FRM_DAO_017 and swallowed, so the method returns
				// normally even if closing fails.
				if(clobWriter != null) clobWriter.close();
			}
			catch(IOException e)
			{
				//clobWriter close io exception will be skipped.
				LLog.devon.write(
					LLogUtils.toDefaultLogForm(
						this.getClass().getName()
						, "writeClob(Clob clobValue, LData patameterData, String attrName)"
						, LLogUtils.getBundleMessage("FRM_DAO_017") + " : " + e));
			}
		}
		return;
	}// end writeClob(Clob clobValue, LData patameterData, String attrName)
}
