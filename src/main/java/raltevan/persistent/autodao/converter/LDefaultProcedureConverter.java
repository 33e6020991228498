/*
 * Implements LResultSetConverterIF for LMultiData by passing the ResultSet, metadata flag,
 * statement text, row limit and cut flag unchanged to LResultSetConverter.toMultiData and
 * returning its result.
 */
package raltevan.persistent.autodao.converter;

import devon.core.collection.LMultiData;
import devon.core.exception.DevonException;

import raltevan.persistent.util.LResultSetConverter;

import java.sql.ResultSet;

public class LDefaultProcedureConverter implements LResultSetConverterIF<LMultiData>
{
	
	@Override
	public LMultiData convert(ResultSet rs
			, boolean isMetadata
			, String statement
			, int limitCount
			, boolean isDataCut) throws DevonException
	{
		LMultiData multiData = LResultSetConverter.toMultiData(rs, isMetadata, statement, limitCount, isDataCut);
		return multiData;
	}
	
}
