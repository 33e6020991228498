package raltevan.persistent.util;

import devon.core.collection.LData;
import devon.core.collection.LMetaData;
import devon.core.collection.LMultiData;
import devon.core.collection.LPagingData;
import devon.core.config.LConfiguration;
import devon.core.exception.DevonException;
import devon.core.exception.LExceptionPitcher;
import devon.core.log.LLog;
import devon.core.log.LLogUtils;

import raltevan.persistent.autodao.lob.LLobFactory;
import raltevan.persistent.autodao.lob.LLobIF;
import raltevan.persistent.autodao.map.LBigDecimalMapper;
import raltevan.persistent.autodao.map.LBlobMapper;
import raltevan.persistent.autodao.map.LClobMapper;
import raltevan.persistent.autodao.map.LDateMapper;
import raltevan.persistent.autodao.map.LMapperIF;
import raltevan.persistent.autodao.map.LNClobMapper;
import raltevan.persistent.autodao.map.LNStringMapper;
import raltevan.persistent.autodao.map.LStringMapper;
import raltevan.persistent.autodao.map.LTimestampMapper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.sql.Clob;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;

/**
 * 
 * ResultSet 객체를 LData, LMultiData, 또는 Java Bean 객체로 변환하는 유틸리티 클래스.
 * <br>ResultSet의 Column Type별로 데이터타입을 매핑하여 처리한다.  
 *
 * @see LData
 */
public class LResultSetConverter {
	/**
	 * ResultSet을 LData로 변환한다. 이때 만들어지는 LData는 LMetaData를 가진다. 
	 * 
	 * @param resultSet ResultSet
	 * @return LData ResultSet을 변환한 LData 객체
	 * @throws DevonException ResultSet의 값을 가져오거나 LData에 값을 저장할 때 문제가 발생할 경우 예외를 던진다.
	 */
	public static LData toData(ResultSet resultSet) throws DevonException {
		// Builds LMetaData by default.
		return toData(resultSet, true);
	}
	/**
	 * ResultSet을 LData로 변환한다. 이때 metadata값을 받아 만들어지는 LData는 LMetaData 생성 여부를 결정할 수 있다. 
	 * 
	 * @param resultSet ResultSet
	 * @param metadata (true 인 경우 LMetaData 생성 됨 false 인 경우 생성 되지 않음) 
	 * @return LData ResultSet을 변환한 LData 객체
	 * @throws DevonException ResultSet의 값을 가져오거나 LData에 값을 저장할 때 문제가 발생할 경우 예외를 던진다.
	 */
	public static LData toData(ResultSet resultSet,boolean metadata) throws DevonException {
		LData ldata = new LData("ResultSet");
		// The header comes from the ResultSet metadata before any row is consumed.
		if(metadata){
			LMetaData metaData = makeHeaderFromResultSet(resultSet);
			ldata.setMetaData(metaData);
		}
		toData(resultSet, ldata);
		return ldata;
		}
	/**
	 * ResultSet을 LMultiData로 변환한다. 이때 만들어지는 LMultiData는 LMetaData를 가진다. 
	 * 
	 * @param resultSet ResultSet
	 * @return LMultiData ResultSet을 변환한 LMultiData 객체
	 * @throws DevonException ResultSet의 값을 가져오거나 LData에 값을 저장할 때 문제가 발생할 경우 예외를 던진다.
	 */
	public static LMultiData toMultiData(ResultSet resultSet) throws DevonException {
		// Builds LMetaData by default.
		return toMultiData(resultSet, true);
	}
	/**
	 * ResultSet을 LMultiData로 변환한다. 이때 metadata값을 받아 만들어지는 LData는 LMetaData 생성 여부를 결정할 수 있다. 
	 * 
	 * @param resultSet ResultSet
	 * @return LMultiData ResultSet을 변환한 LMultiData 객체
	 * @throws DevonException ResultSet의 값을 가져오거나 LData에 값을 저장할 때 문제가 발생할 경우 예외를 던진다.
	 */
	public static LMultiData toMultiData(ResultSet resultSet, boolean metadata) throws DevonException {
		// Uses a plain LMultiData by default, not the paging container.
		return toMultiData(resultSet, metadata, false);	
	}
	/**
	 * ResultSet을 LMultiData로 변환한다. 이때 metadata값을 받아 만들어지는 LData는 LMetaData 생성 여부를 결정할 수 있다. 
	 * 
	 * @param resultSet ResultSet
	 * @return LMultiData ResultSet을 변환한 LMultiData 객체
	 * @throws DevonException ResultSet의 값을 가져오거나 LData에 값을 저장할 때 문제가 발생할 경우 예외를 던진다.
	 */
	public static LMultiData toMultiData(
			ResultSet resultSet, boolean metadata, String statement, int limitCount, boolean isDataCut) throws DevonException {
		
		LMultiData lmd = new LMultiData("ResultSet");
		
		// The header is built before the row loop, while no row has been read yet.
		if(metadata){
			LMetaData metaData = makeHeaderFromResultSet(resultSet);
			lmd.setMetaData(metaData);
		}
		
		// Delegates the row loop so the limitCount and isDataCut rules apply.
		toMultiData(resultSet , lmd, statement, limitCount, isDataCut);
		
		return lmd;	
		
	}    
	public static LMultiData toMultiData(
			ResultSet resultSet, boolean metadata, boolean isPaging) throws DevonException {
		
		// isPaging only changes the container to LPagingData; rows are filled the same way.
		LMultiData lmd = (isPaging)?new LPagingData("ResultSet"):new LMultiData("ResultSet");
		
		if(metadata){
			LMetaData metaData = makeHeaderFromResultSet(resultSet);
			lmd.setMetaData(metaData);
		}
		
		toMultiData(resultSet , lmd);
		
		return lmd;	
		
	}	
	
	/**
	 * <pre>
	 * 단건 처리를 위해 LData객체를 추가 인자로 받아 값을 추가하는 서비스 
	 * <ul>
	 * <li>1. ResultSet에서 LData에 추가된 ResultSet의 컬럼 타입을 가져옴.
	 * <li>2. ResultSet이 next() 가 true일 경우 ResultSet의 컬럼 타입에 따라 매퍼를 선언하여 ldata에 값을 추가함.
	 *   CLOB,NCLOB,BLOB 등의 LargeData형인 경우 옵션으로 매퍼를 선언하여 ldata에 값을 추가함.
	 *   System관리자가 application.properties에서 /devon/framework/persistent/auto-dao/lob-mapping
	 *   값의 true/false 로 선택하도록 함. 
	 * </ul>
	 * </pre>
	 * 
	 * 
	 * @param resultSet ResultSet
	 * @param ldata LData  ResultSet의 컬럼 타입에 따른 LData 객체
	 * @throws DevonException ResultSet에서 데이터를 선언하거나 가져오는 과정에서 발생하는 예외 
	 */	
	public static void toData(ResultSet resultSet, LData ldata) throws DevonException {
		
		try {
			int index;	
			
			ResultSetMetaData rsmd = resultSet.getMetaData();
			int numberOfColumns = rsmd.getColumnCount();
			
			String[] attributeNameList = new String[numberOfColumns];
			int[] attributeTypeList = new int[numberOfColumns];
			
			// Names and types are resolved once, before any row is read. JDBC columns are 1-based,
			// hence index = inx + 1, while the arrays are 0-based.
			for(int inx=0; inx<numberOfColumns; inx++){
				index = inx + 1;
				attributeNameList[inx] = LNamingFactory.getNaming().getAttributeName((rsmd.getColumnLabel(index)));
				attributeTypeList[inx] = rsmd.getColumnType(index);
			}		
		
			LMapperIF mapper = null;
			
			// Only the first row is read. With no rows, ldata receives no values.
			if (resultSet.next()) {
				for(int inx=0; inx<numberOfColumns; inx++) {
					String attributeName = attributeNameList[inx];
					int attributeType = attributeTypeList[inx];
					index = inx + 1;
					mapper = null;
					
					if(attributeType == Types.CHAR || attributeType == Types.VARCHAR){
						mapper = new LStringMapper();
						String value = (String)mapper.getValue(resultSet, index);
						ldata.setString(attributeName, value);
					}
					else if(attributeType == Types.NCHAR || attributeType == Types.NVARCHAR){
						mapper = new LNStringMapper();
						String value = (String)mapper.getValue(resultSet, index);
						ldata.setString(attributeName, value);
					}
					else if(attributeType == Types.NUMERIC || attributeType == Types.DECIMAL){
						
						mapper = new LBigDecimalMapper();
						BigDecimal value = (BigDecimal)mapper.getValue(resultSet, index);
						
						if(value==null){
							ldata.setBigDecimal(attributeName, null);
						} else if(value.scale() > 0) {
							ldata.setBigDecimal(attributeName, value);
						} else {
							
							// Only values with scale 0 or less get here. They become an int when
							// strictly inside the int range and a long otherwise. Both bounds are
							// exclusive, so 42 becomes an int while 2147483647 and -2147483648
							// themselves are stored as long.
							long intExpected = value.longValue();
							if(intExpected < ((long)Integer.MAX_VALUE ) && intExpected > ((long)Integer.MIN_VALUE )) {
								int intValue = value.intValue();
								ldata.setInt(attributeName,  intValue);
							} else {
								ldata.setLong(attributeName,  intExpected);
							}						
						}
					}
					else if(attributeType == Types.CLOB && getLopMappingValue() ){
						mapper = new LClobMapper();
						String value = (String)mapper.getValue(resultSet, index);
						ldata.setString(attributeName, value);
					}
					
					else if(attributeType == Types.NCLOB && getLopMappingValue() ){
						mapper = new LNClobMapper();
						String value = (String)mapper.getValue(resultSet, index);
						ldata.setString(attributeName, value);
					}
					else if(attributeType == Types.BLOB && getLopMappingValue() ){
						mapper = new LBlobMapper();
						byte[] bValue = (byte[])mapper.getValue(resultSet, index);
						ldata.set(attributeName, bValue);
					} else if (attributeType == Types.DATE) {
						
						mapper = new LDateMapper();
						Date date = (Date) mapper.getValue(resultSet, index);
						
						// With the date-to-timestamp option on, the same column is read a second
						// time as a Timestamp. If its milliseconds differ from the DATE reading, a
						// new java.sql.Date is built from the Timestamp milliseconds so its
						// time-of-day part is kept. With the option off or a null DATE, the DATE
						// reading is stored as is.
						if(date != null && isDateToTimestampEnabled()){
							long longDate = date.getTime();	
							
							mapper = new LTimestampMapper();
							Timestamp timestamp = (Timestamp) mapper.getValue(resultSet, index);
							long longTimestamp = -1;
							if(timestamp != null) {
								longTimestamp = timestamp.getTime();
							}
							if(longTimestamp != longDate){
								Date sqlNewDate = new Date(longTimestamp);
								ldata.set(attributeName, sqlNewDate);
							} else {
								ldata.set(attributeName, date);
							}
						}else{
							ldata.set(attributeName, date);
						}
					} else{
						ldata.set(attributeName, resultSet.getObject(index));
					}
					
				}
			}		
							
		} catch (SQLException se) {
			// Only SQLException is translated to FRM_CNV_004 here. Other runtime exceptions, such
			// as a failed cast of a mapper result, pass through unchanged.
			LExceptionPitcher.throwDevonException("FRM_CNV_004", LResultSetConverter.class, "toData(ResultSet resultSet, LData ldata)", se);
		}		
	}

	/**
	 * <pre>
	 * 다건 처리를 위해 LMultiData객체를 추가 인자로 받아 값을 추가하는 서비스 
	 * <ul>
	 * <li>1. ResultSet에서 LMultiData에 추가된 ResultSet의 컬럼 타입을 가져옴.
	 * <li>2. ResultSet이 next() 가 true인 동안 ResultSet의 컬럼 타입에 따라 매퍼를 선언하여 lmd에 값을 추가함.
	 *   CLOB,NCLOB,BLOB 등의 LargeData형인 경우 옵션으로 매퍼를 선언하여 ldata에 값을 추가함.
	 *   System관리자가 application.properties에서 /devon/framework/persistent/auto-dao/lob-mapping값의 true/false 로 선택하도록 함. 
	 * </ul>
	 * </pre>
	 * 
	 * @param resultSet ResultSet
	 * @param lmd LMultiData  ResultSet의 컬럼 타입에 따른 LMultiData 객체
	 * @throws DevonException ResultSet에서 데이터를 선언하거나 가져오는 과정에서 발생하는 예외 
	 */	
	public static void toMultiData(ResultSet resultSet, LMultiData lmd) throws DevonException {
		try {
			int index;	
			
			ResultSetMetaData rsmd = resultSet.getMetaData();
			int numberOfColumns = rsmd.getColumnCount();
			
			String[] attributeNameList = new String[numberOfColumns];
			int[] attributeTypeList = new int[numberOfColumns];
			
			for(int inx=0; inx<numberOfColumns; inx++){
				index = inx + 1;
				attributeNameList[inx] = LNamingFactory.getNaming().getAttributeName((rsmd.getColumnLabel(index)));
				attributeTypeList[inx] = rsmd.getColumnType(index);
			}		
			
			LMapperIF mapper = null;
			
			// Each row appends one value per column to lmd, in column order. An empty ResultSet
			// adds nothing.
			while (resultSet.next()) {
				for(int inx=0; inx<numberOfColumns; inx++){
					String attributeName = attributeNameList[inx];
					int attributeType = attributeTypeList[inx];
					index = inx + 1;
					mapper = null;
					
					if(attributeType == Types.CHAR || attributeType == Types.VARCHAR){
						mapper = new LStringMapper();
						String value = (String)mapper.getValue(resultSet, index);
						lmd.add(attributeName, value);
					}
					else if(attributeType == Types.NCHAR || attributeType == Types.NVARCHAR){
						mapper = new LNStringMapper();
						String value = (String)mapper.getValue(resultSet, index);
						lmd.add(attributeName, value);
					}					
					else if(attributeType == Types.NUMERIC || attributeType == Types.DECIMAL){
						
						mapper = new LBigDecimalMapper();
						BigDecimal value = (BigDecimal)mapper.getValue(resultSet, index);
						
						if(value==null){
							lmd.addBigDecimal(attributeName, null);
						} else if(value.scale() > 0) {
							lmd.addBigDecimal(attributeName, value);
						} else {
							
							long intExpected = value.longValue();
							
							if(intExpected < ((long)Integer.MAX_VALUE ) && intExpected > ((long)Integer.MIN_VALUE )) {
								int intValue = value.intValue();
								lmd.addInt(attributeName,  intValue);
								
							} else {
								lmd.addLong(attributeName,  intExpected);
							}
						}
					}
					else if(attributeType == Types.CLOB && getLopMappingValue() ){
						mapper = new LClobMapper();
						String value = (String)mapper.getValue(resultSet, index);
						lmd.add(attributeName, value);
					}
					else if(attributeType == Types.NCLOB && getLopMappingValue() ){
						mapper = new LNClobMapper();
						String value = (String)mapper.getValue(resultSet, index);
						lmd.add(attributeName, value);
					}
					else if(attributeType == Types.BLOB && getLopMappingValue() ){
						mapper = new LBlobMapper();
						byte[] bValue = (byte[])mapper.getValue(resultSet, index);
						lmd.add(attributeName, bValue);
					} else if (attributeType == Types.DATE) {
						mapper = new LDateMapper();
						Date date = (Date) mapper.getValue(resultSet, index);
						
						if(date != null && isDateToTimestampEnabled()){
							long longDate = date.getTime();	
							
							mapper = new LTimestampMapper();
							Timestamp timestamp = (Timestamp) mapper.getValue(resultSet, index);
							long longTimestamp = -1;
							if(timestamp != null) {
								longTimestamp = timestamp.getTime();
							}
							if(longTimestamp != longDate){
								Date sqlNewDate = new Date(longTimestamp);
								lmd.add(attributeName, sqlNewDate);
							} else {
								lmd.add(attributeName, date);
							}							
							
						}else{
							lmd.add(attributeName, date);
						}
						
						
					} else{
						lmd.add(attributeName, resultSet.getObject(index));
					}
					
				}
			}	
							
		} catch (SQLException se) {
			LExceptionPitcher.throwDevonException("FRM_CNV_004", LResultSetConverter.class, "toMultiData(ResultSet resultSet, LMultiData lmd)", se);
		}
		
	}

	/**
	 * <pre>
	 * 다건 처리를 위해 LMultiData객체를 추가 인자로 받아 값을 추가하는 서비스 
	 * <ul>
	 * <li>1. ResultSet에서 LMultiData에 추가된 ResultSet의 컬럼 타입을 가져옴.
	 * <li>2. ResultSet이 next() 가 true인 동안 ResultSet의 컬럼 타입에 따라 매퍼를 선언하여 lmd에 값을 추가함.
	 *   CLOB,NCLOB,BLOB 등의 LargeData형인 경우 옵션으로 매퍼를 선언하여 ldata에 값을 추가함.
	 *   System관리자가 application.properties에서 /devon/framework/persistent/auto-dao/lob-mapping
	 *   값의 true/false 로 선택하도록 함. 
	 *   limitCount가 0보다 크고 건수가 limitCount에 도달하면 isDataCut이 true인 경우 로그를 남기고 중단하며,
	 *   false인 경우 예외를 던짐.
	 * </ul>
	 * </pre>
	 * 
	 * @param resultSet ResultSet
	 * @param lmd LMultiData  ResultSet의 컬럼 타입에 따른 LMultiData 객체
	 * @throws DevonException ResultSet에서 데이터를 선언하거나 가져오는 과정에서 발생하는 예외 
	 */	
	public static void toMultiData(ResultSet resultSet, LMultiData lmd, String statement, int limitCount, boolean isDataCut) throws DevonException {
		try {
			int index;	
			
			ResultSetMetaData rsmd = resultSet.getMetaData();
			int numberOfColumns = rsmd.getColumnCount();
			
			String[] attributeNameList = new String[numberOfColumns];
			int[] attributeTypeList = new int[numberOfColumns];
			
			for(int inx=0; inx<numberOfColumns; inx++){
				index = inx + 1;
				attributeNameList[inx] = LNamingFactory.getNaming().getAttributeName((rsmd.getColumnLabel(index)));
				attributeTypeList[inx] = rsmd.getColumnType(index);
			}		
			
			LMapperIF mapper = null;
			
			int count = 0;
			
			while (resultSet.next()) {
				
				// Counted before the row is converted, so the limit test below sees the number of
				// rows already in lmd.
				count++;
				
				for(int inx=0; inx<numberOfColumns; inx++){
					String attributeName = attributeNameList[inx];
					int attributeType = attributeTypeList[inx];
					index = inx + 1;
					mapper = null;
					
					if(attributeType == Types.CHAR || attributeType == Types.VARCHAR){
						mapper = new LStringMapper();
						String value = (String)mapper.getValue(resultSet, index);
						lmd.add(attributeName, value);
					}
					else if(attributeType == Types.NCHAR || attributeType == Types.NVARCHAR){
						mapper = new LNStringMapper();
						String value = (String)mapper.getValue(resultSet, index);
						lmd.add(attributeName, value);
					}										
					else if(attributeType == Types.NUMERIC || attributeType == Types.DECIMAL){
						mapper = new LBigDecimalMapper();
						BigDecimal value = (BigDecimal)mapper.getValue(resultSet, index);
						
						if(value==null){
							lmd.addBigDecimal(attributeName, null);
						} else if(value.scale() > 0) {
							lmd.addBigDecimal(attributeName, value);
						} else {
							
							long intExpected = value.longValue();
							
							if(intExpected < ((long)Integer.MAX_VALUE ) && intExpected > ((long)Integer.MIN_VALUE )) {
								int intValue = value.intValue();
								lmd.addInt(attributeName,  intValue);
								
							} else {
								lmd.addLong(attributeName,  intExpected);
							}
						}
					}
					else if(attributeType == Types.CLOB && getLopMappingValue() ){
						mapper = new LClobMapper();
						String value = (String)mapper.getValue(resultSet, index);
						lmd.add(attributeName, value);
					}
					else if(attributeType == Types.NCLOB && getLopMappingValue() ){
						mapper = new LNClobMapper();
						String value = (String)mapper.getValue(resultSet, index);
						lmd.add(attributeName, value);
					}
					
					else if(attributeType == Types.BLOB && getLopMappingValue() ){
						mapper = new LBlobMapper();
						byte[] bValue = (byte[])mapper.getValue(resultSet, index);
						lmd.add(attributeName, bValue);
					} else if (attributeType == Types.DATE) {
						mapper = new LDateMapper();
						Date date = (Date) mapper.getValue(resultSet, index);
						if(date != null && isDateToTimestampEnabled()){
							long longDate = date.getTime();	
							
							mapper = new LTimestampMapper();
							Timestamp timestamp = (Timestamp) mapper.getValue(resultSet, index);
							long longTimestamp = -1;
							if(timestamp != null) {
								longTimestamp = timestamp.getTime();
							}															
							if(longTimestamp != longDate){
								Date sqlNewDate = new Date(longTimestamp);
								lmd.add(attributeName, sqlNewDate);
							} else {
								lmd.add(attributeName, date);
							}
							
						}else{
							lmd.add(attributeName, date);
						}
					} else{
						lmd.add(attributeName, resultSet.getObject(index));
					}
				}

				// The check runs after the row has been added and fires only when a further row
				// exists, so the result holds exactly limitCount rows. A limitCount of zero or less
				// disables the limit. isDataCut chooses between logging FRM_DAO_026 and stopping,
				// or raising FRM_DAO_027.
				if(limitCount > 0 && count >= limitCount && resultSet.next())
				{
					if(isDataCut){
						LLog.devon.write(LLogUtils.toDefaultLogForm(
								LResultSetConverter.class.getName(), 
								"toMultiData",
								"FRM_DAO_026",
								LLogUtils.toString("FRM_DAO_026", new String[]{statement, Integer.toString(limitCount)})
								));
						break;
					} else {
						LExceptionPitcher.throwDevonException("FRM_DAO_027", new String[]{statement, Integer.toString(limitCount)}, LResultSetConverter.class, "toMultiData(ResultSet resultSet, LMultiData lmd, String statement, int limitCount, boolean isDataCut)");						
					}
				}
			}	
							
		} catch (SQLException se) {
			LExceptionPitcher.throwDevonException("FRM_CNV_004", LResultSetConverter.class, "toMultiData(ResultSet resultSet, LMultiData lmd, int limitCount, boolean isDataCut)", se);
		}
		
	}



	/**
	 * <pre>
	 * 다건 처리를 위해 LMultiData객체를 추가 인자로 받아 값을 추가하는 서비스  
	 * <ul>
	 * <li>1. ResultSet에서 LMultiData에 추가된 ResultSet의 컬럼 타입을 가져옴.
	 * <li>2. ResultSet이 next() 가 true인 동안 ResultSet의 컬럼 타입에 따라 매퍼를 선언하여 lmd에 값을 추가함.
	 * <li>3. 추가 인자로 받은 LMetadata는 기존 LMultData객체에 LMetaData를 설정함.
	 * </ul>
	 * </pre>
	 * 
	 * @param resultSet ResultSet
	 * @param headerData LMetaData  컬럼별로 우선 사용할 기존 메타데이터
	 * @return LMultiData ResultSet을 변환한 LMultiData 객체
	 * @throws DevonException ResultSet에서 데이터를 선언하거나 가져오는 과정에서 발생하는 예외 
	 */	
	public static LMultiData toMultiData(ResultSet resultSet, LMetaData headerData) throws DevonException {
		
		LMultiData lmd = new LMultiData("ResultSet");
		toMultiData(resultSet,lmd);
		
		// The header is built after all rows are read, from the same ResultSet's metadata, so the
		// ResultSet must still be open here. Columns already in headerData keep that entry, and
		// only new columns get a fresh "type|size|scale" string. A null headerData ends in
		// FRM_CNV_004 through the catch-all in makeHeaderFromResultSet.
		LMetaData metaData = makeHeaderFromResultSet(resultSet,headerData);
		lmd.setMetaData(metaData);
		
		return lmd;	
		
	}     	
	
	/**
	 * Clob, NClob와 같은 LOB 형 데이터를 LData에 저장하는 메소드
	 * 
	 * @param resultSet ResultSet
	 * @param prarameterData LData 쿼리수행 결과 저장하기 위한 변수
	 * @param dbspec
	 * @throws DevonException
	 */
	public static void writeLobData(ResultSet resultSet, LData prarameterData, String dbspec) 
		throws DevonException {

		try {
			int index;	

			ResultSetMetaData rsmd = resultSet.getMetaData();
			int numberOfColumns = rsmd.getColumnCount();
			
			String[] attributeNameList = new String[numberOfColumns];
			int[] attributeTypeList = new int[numberOfColumns];
			
			for(int inx=0; inx<numberOfColumns; inx++){
				index = inx + 1;
				attributeNameList[inx] = LNamingFactory.getNaming().getAttributeName((rsmd.getColumnLabel(index)));
				attributeTypeList[inx] = rsmd.getColumnType(index);
			}		
			
			while (resultSet.next()) {
				for(int inx=0; inx<numberOfColumns; inx++){
					String attributeName = attributeNameList[inx];
					int attributeType = attributeTypeList[inx];
					index = inx + 1;
					
					// Every row is visited and only CLOB and NCLOB columns are written, each
					// through a new LLobIF created for dbspec. Other column types are ignored
					// whatever the lob-mapping setting is.
					if(attributeType == Types.CLOB) {
						Clob clobValue = resultSet.getClob(index);

						LLobIF lobif = LLobFactory.createLob(dbspec) ;
						lobif.writeClob(clobValue, prarameterData, attributeName) ;
					}
					else if(attributeType == Types.NCLOB) {
						Clob clobValue = resultSet.getNClob(index);
						
						LLobIF lobif = LLobFactory.createLob(dbspec) ;
						lobif.writeClob(clobValue, prarameterData, attributeName) ;						
					}
					
				}
			}			
		} catch (DevonException de) {
			// A DevonException raised while writing keeps its own code. Every other exception
			// becomes FRM_CNV_005 without the original cause attached.
			throw de;
		} catch (Exception e) {
			LExceptionPitcher.throwDevonException("FRM_CNV_005", LResultSetConverter.class, "writeLobData(ResultSet resultSet, LData prarameterData, String dbspec)");
		}
	}

	/**
	 * <pre>
	 * ResultSet객체를 추가 인자 Java Bean객체로 변환. 
	 * <ul>
	 * <li>1. ResultSet에서 Java Bean 변수명을 가져옴.
	 * <li>2. ResultSet의 첫번째 Record가 있을 경우 java.lang.reflect api를 사용하여 setter 메소드를 구함.
	 * <li>3. setter 메소드를 java.lang.reflect.Field의 type에 따라 ResultSet에 매핑시켜 set한다. 
	 * </ul>
	 * </pre>
	 * 
	 * @param resultSet ResultSet
	 * @param target JavaBean객체 : 명명규칙상 _(underbar)인 변수 처리 안됨.
	 * @throws DevonException Bean객체의 set 메소드를 찾기 위해 java.lang.reflect api사용하는 과정에서
	 *         발생하는 예외가 나오거나 ResultSet의 Type 처리 과정에서 생기는 예외
	 */
	public static void toEntity(ResultSet resultSet, Object target) throws DevonException {
		// A null target is rejected before the ResultSet is touched.
		if (target == null) {
			LExceptionPitcher.throwDevonException("FRM_CNV_002", LResultSetConverter.class, "toEntity(ResultSet resultSet, Object target)");
		}
		
		try {
			int index;
			
			ResultSetMetaData rsmd = resultSet.getMetaData();
			int numberOfColumns = rsmd.getColumnCount();
			
			String[] attributeNameList = new String[numberOfColumns];
			String[] setMethodNameList = new String[numberOfColumns];
			
			for(int inx=0; inx<numberOfColumns; inx++){
				index = inx+1;
				attributeNameList[inx] = LNamingFactory.getNaming().getAttributeName((rsmd.getColumnLabel(index)));
				// The setter name and the field name both come from the column label, so an alias
				// in the SQL names the same member for both.
				setMethodNameList[inx] = LNamingFactory.getNaming().getSetMethodName(rsmd.getColumnLabel(index));
			}			
	
			
			Method setMethod = null;
			
			// Only the first row is applied to target; further rows are ignored.
			if (resultSet.next()) {
				Class	clazz = target.getClass();
				for(int inx=0; inx<numberOfColumns; inx++){
					String attributeName = attributeNameList[inx];
					String setMethodName = setMethodNameList[inx];
					index = inx+1;
					
					Field field = null;
					try{
						// getDeclaredField looks only at the runtime class itself, so columns
						// mapping to inherited fields, or to no field at all, are skipped. A
						// matching field also needs a public setter taking exactly the field's
						// type, otherwise the reflection error becomes FRM_CNV_004.
						field = clazz.getDeclaredField(attributeName);
						setMethod = getSetterMethod(target,field,setMethodName);
					    // getParameterValue returns null for field types other than String, int,
					    // double, long, float and boolean. Invoking a one-argument setter with no
					    // arguments then fails and is reported as FRM_CNV_004.
					    setMethod.invoke(target, getParameterValue(field,resultSet,index));
					}catch(java.lang.NoSuchFieldException nse){
						continue;
					}

				}
			}
	
		} catch (Exception e) {
			LExceptionPitcher.throwDevonException("FRM_CNV_004", LResultSetConverter.class, "toEntity(ResultSet resultSet, Object target)", e);
		}
	}
	

	
	/**
	 * <pre>
	 * ResultSet객체를 추가 인자 Java Bean객체로 변환. 
	 * <ul>
	 * <li>1. ResultSet에서 Java Bean 변수명을 가져옴.
	 * <li>2. ResultSet의 Record마다 java.lang.reflect api를 사용하여 setter 메소드를 구함.
	 * <li>3. setter 메소드를 java.lang.reflect.Field의 type에 따라 ResultSet에 매핑시켜 set하여 JavaBean객체를 만든다. 
	 * <li>4. ResultSet의 Record만큼 JavaBean객체를 만들어 ArrayList에 그 리턴값인 JavaBean객체를 더한다.
	 * </ul>
	 * </pre>
	 * 
	 * @param resultSet ResultSet
	 * @param target JavaBean객체 : 명명규칙상 _(underbar)인 변수 처리 안됨.
	 * @throws DevonException Bean객체의 set 메소드를 찾기 위해 java.lang.reflect api사용하는 과정에서
	 *         발생하는 예외가 나오거나 ResultSet의 Type 처리 과정에서 생기는 예외
	 */
	public static ArrayList toMultiEntity(ResultSet resultSet, Object target) throws DevonException {
		// A null target is rejected because its class is needed to create each row's object.
		if (target == null) {
			LExceptionPitcher.throwDevonException("FRM_CNV_002", LResultSetConverter.class, "toMultiEntity(ResultSet resultSet, Object target)");
		}
		
		ArrayList	list = new ArrayList();		
		
		try {
			int index;
			
			ResultSetMetaData rsmd = resultSet.getMetaData();
			int numberOfColumns = rsmd.getColumnCount();
			
			String[] attributeNameList = new String[numberOfColumns];
			String[] setMethodNameList = new String[numberOfColumns];
			
			for(int inx=0; inx<numberOfColumns; inx++){
				index = inx+1;
				attributeNameList[inx] = LNamingFactory.getNaming().getAttributeName((rsmd.getColumnLabel(index)));
				setMethodNameList[inx] = LNamingFactory.getNaming().getSetMethodName(rsmd.getColumnLabel(index));
			}			
	
			
			Method setMethod = null;
			Object	valueObject;
			
			while (resultSet.next()) {
				Class	clazz = target.getClass();
				// target only supplies the class. Each row gets a fresh instance, which needs an
				// accessible no-argument constructor, and target itself is never written.
				valueObject = clazz.newInstance();
				
				for(int inx=0; inx<numberOfColumns; inx++){
					String attributeName = attributeNameList[inx];
					String setMethodName = setMethodNameList[inx];
					index = inx+1;
					
					Field field = null;
					try{
						field = clazz.getDeclaredField(attributeName);
						setMethod = getSetterMethod(valueObject,field,setMethodName);
						setMethod.invoke(valueObject, getParameterValue(field,resultSet,index));
					}catch(java.lang.NoSuchFieldException nse){
						continue;
					}

				}
				
				list.add(valueObject);
				
			}
	
		}
		catch (DevonException de) {
			// Rethrown first so a DevonException keeps its own code instead of being rewrapped as
			// FRM_CNV_004.
			throw de;
		}		
		catch (Exception e) {
			LExceptionPitcher.throwDevonException("FRM_CNV_004", LResultSetConverter.class, "toMultiEntity(ResultSet resultSet, Object target)", e);
		}
		// An empty ResultSet yields an empty list.
		return list;
	
	}

	/**
	 * Builds the single argument for a setter. SQL NULL becomes "" for String fields, and the
	 * primitive getters return 0 or false for NULL as JDBC specifies.
	 */
	private static Object[] getParameterValue(Field field, ResultSet resultSet, int index)throws SQLException{
		Object[]	paramValueArray = null;
		
		Class	fieldtype = field.getType();
		
		if (fieldtype == String.class) {
			paramValueArray = new Object[]{(resultSet.getObject(index) == null) ? "" : resultSet.getString(index)};
		}
		else if (fieldtype == int.class) {
			paramValueArray = new Object[]{new Integer(resultSet.getInt(index))};
		}
		else if (fieldtype == double.class) {
			paramValueArray = new Object[]{new Double(resultSet.getDouble(index))};
		}
		else if (fieldtype == long.class) {
			paramValueArray = new Object[]{new Long(resultSet.getLong(index))};
		}
		else if (fieldtype == float.class) {
			paramValueArray = new Object[]{new Float(resultSet.getFloat(index))};
		}
		else if (fieldtype == boolean.class) {
			paramValueArray = new Object[]{resultSet.getBoolean(index)};
		}
		
		return paramValueArray;
	}
	
	private static Method getSetterMethod(Object valueObject, Field field, String methodName)throws Exception{
		Method method = null;
		
		try{
			Class[] paramTypeClasses = {field.getType()};
			method = valueObject.getClass().getMethod(methodName,paramTypeClasses);
			
		}catch(Exception e){
			throw e;
		}
		
		return method;
	}



	/**
	 * ResultSet 객체를 전달받은 Java Bean 객체의 public 변수에 직접 값을 넣어 변환.
	 * <b>역할-객체</b> - Application 업무 프레임웍 단에서 <b>ResultSet을
	 * Entity(Application 데이터)로 변환</b><br>
	 * <b>결과</b> - Public 변수의 경우 변수 타입에 따라 변수에 값 넣어줌.
	 * ResultSet이 Multi 로우일경우 첫번째 로우만 변환.
	 * <b>매개변수</b> - ResultSet resultSet : ResultSet <b>매개변수</b> - Object target :
	 * JavaBean객체 : ResultSet을 변환할 용도의 Public 변수 객체 <b>Exception</b> - DevonException
	 * : reflection을 사용하여 동적으로 변수타입 처리할때 발생할 수 있는 예외
	 */
	public static void toPublicEntity(ResultSet resultSet, Object target)
			throws DevonException {
		if (target == null) {
			LExceptionPitcher.throwDevonException("FRM_CNV_002", LResultSetConverter.class, "toPublicEntity(ResultSet resultSet, Object target)");
		}

		StringBuffer buf = new StringBuffer();
		try {
			int index;

			ResultSetMetaData rsmd = resultSet.getMetaData();
			int numberOfColumns = rsmd.getColumnCount();
			
			String[] attributeNameList = new String[numberOfColumns];
			String[] setMethodNameList = new String[numberOfColumns];

			for (int inx = 0; inx < numberOfColumns; inx++) {
				index = inx + 1;
				attributeNameList[inx] = LNamingFactory.getNaming()
						.getAttributeName((rsmd.getColumnLabel(index)));
				setMethodNameList[inx] = LNamingFactory.getNaming()
						.getSetMethodName(rsmd.getColumnName(index));
			}

			// Only the first row is converted; further rows are ignored.
			if (resultSet.next()) {
				Class clazz = target.getClass();

				for (int inx = 0; inx < numberOfColumns; inx++) {
					String attributeName = attributeNameList[inx];
					index = inx + 1;

					Field field = null;
					try {
						// getField finds only public fields, inherited ones included. Columns
						// without a matching public field are skipped, and fields of types other
						// than the six handled below are left unchanged.
						field = clazz.getField(attributeName);
					} catch (java.lang.NoSuchFieldException nse) {
						continue;
					}

					Class fieldtype = field.getType();

					if (fieldtype == String.class) {
						field.set(target, (resultSet.getObject(index) == null) ? ""
								: resultSet.getString(index));
					} else if (fieldtype == int.class) {
						field.setInt(target, resultSet.getInt(index));
					} else if (fieldtype == double.class) {
						field.setDouble(target, resultSet.getDouble(index));
					} else if (fieldtype == long.class) {
						field.setLong(target, resultSet.getLong(index));
					} else if (fieldtype == float.class) {
						field.setFloat(target, resultSet.getFloat(index));
					} else if (fieldtype == boolean.class) {
						field.setBoolean(target, resultSet.getBoolean(index));
					}
					buf.append(fieldtype + " : " + field.get(target) + "\n");
				}

			}

		} catch (Exception e) {
			LExceptionPitcher.throwDevonException("FRM_CNV_004", LResultSetConverter.class, "toPublicEntity(ResultSet resultSet, Object target)", e);
		}

	}

	/*
	 * 먼저 Metadata 객체를 불러 온후 Column의 갯수와 각 Column에 대한 이름,타입,길이,스케일을 구해본다
	 * 그 다음에 이름을 키로 "타입|길이|스케일" 형태의 String데이터를 만든다.
	 */
	private static LMetaData makeHeaderFromResultSet(ResultSet resultSet) throws DevonException {
		LMetaData metaData = new LMetaData(); 
		try {
			/* RsMetaData 가져오기 */
			ResultSetMetaData rsmd = resultSet.getMetaData();
			int numberOfColumns = rsmd.getColumnCount();
            
			String columnName = "";
			String columnType = ""; 
			String columnSize = "";
			String columnScale = "";
			
			/* Column Counts Loop */
        	for(int i=1 ; i <= numberOfColumns; i++) {
				
				/* Get Metadata of Column */
        		columnName = LNamingFactory.getNaming().getAttributeName(rsmd.getColumnLabel(i));
				columnType = Integer.toString(rsmd.getColumnType(i));

				
				/* 
				 * JDBC 를 이용하여 DB의 NUMBER 타입이라면 adjusted size를 구하고
				 * 나머지는 이전대로
				 */
				if(Integer.parseInt(columnType) == java.sql.Types.NUMERIC) {
					// NUMERIC uses precision while every other type, DECIMAL included, uses
					// display size. A NUMERIC(10,2) column gives "2|10|2", and a VARCHAR with
					// display size 20 and scale 0 gives "12|20|0".
					columnSize = Integer.toString(rsmd.getPrecision(i));
				}	
				else{
					columnSize = Integer.toString(rsmd.getColumnDisplaySize(i));
					
				}
				columnScale = Integer.toString(rsmd.getScale(i));
				

				
				//DB의 column 이름은 Java가 인식할 수 있는 attribute(변수)이름으로 바뀌어야 한다.
				metaData.setMetaString(columnName, (columnType +"|"+ columnSize+ "|" + columnScale));
				
        	}			
			
			}	catch (Exception e) {		
				LExceptionPitcher.throwDevonException("FRM_CNV_004", LResultSetConverter.class, "makeHeaderFromResultSet(ResultSet resultSet)", e);
		}    
        
        return metaData;
	    }
	
	
	private static LMetaData makeHeaderFromResultSet(ResultSet resultSet, LMetaData data) throws DevonException {
		LMetaData metaData = new LMetaData(); 
		
		try {
			/* Get the ResultSetMetaData object of this ResultSet */
			ResultSetMetaData rsmd = resultSet.getMetaData();
			
			/* Initialize column counts */
			int numberOfColumns = rsmd.getColumnCount();
            
			String columnName = "";
			String columnType = ""; 
			String columnSize = "";
			String columnScale = "";
			
			/* Column Counts Loop */
        	for(int i=1 ; i <= numberOfColumns; i++) {
				
				/* Get Metadata of Column */
        		columnName = LNamingFactory.getNaming().getAttributeName(rsmd.getColumnLabel(i));

    			/* 기존 메타데이터에 있는 Column이면 그 정보를 그대로 사용한다 */
        		if( data.containsKey(columnName) == true ) {
        			metaData.setMetaString(columnName, data.getMetaString(columnName));
        		}
        		/* 현재 Column이 기존에 Column에 추가되지 않은 새로운 Column인 경우 */
        		else {
					columnType = Integer.toString(rsmd.getColumnType(i));

					/* 
					 * JDBC 를 이용하여 DB의 NUMBER 타입이라면 adjusted size를 구하고
					 * 나머지는 이전대로
					 */
					if(Integer.parseInt(columnType) == java.sql.Types.NUMERIC) {
						// Same size rule as the single-argument header builder: precision for
						// NUMERIC, display size for everything else.
						columnSize = Integer.toString(rsmd.getPrecision(i));
					}	
					else{
						columnSize = Integer.toString(rsmd.getColumnDisplaySize(i));
					}
					columnScale = Integer.toString(rsmd.getScale(i));
				
					//DB의 column 이름은 Java가 인식할 수 있는 attribute(변수)이름으로 바뀌어야 한다.
					metaData.setMetaString(columnName, (columnType +"|"+ columnSize+ "|" + columnScale));
        		}
        	}		
		}
		catch (Exception se) {
			LExceptionPitcher.throwDevonException("FRM_CNV_004", LResultSetConverter.class, "makeHeaderFromResultSet(ResultSet resultSet, LMetaData data)", se);
		}
        
        return metaData;
	}	
	

	/**
	 * Application.properties 에 정의된 LOB Mapping 설정정도를 가져오는 메소드
	 * Default : false
	 * @return LOB 매핑 사용 여부
	 */
	private static boolean getLopMappingValue() {
		
		boolean lobMapping = false;
		
		try {
			// A missing or unreadable setting counts as false, so LOB columns then fall back to
			// getObject.
			lobMapping = LConfiguration.getInstance().getBoolean("/devon/framework/persistent/auto-dao/lob-mapping", false);
		} catch (DevonException e) {
			
			lobMapping = false;
		}		
		
		return lobMapping;
	}
	
	private static boolean isDateToTimestampEnabled(){
		
		boolean dateToTimestamp = false;
		
		try {
			// Any configuration error counts as false, which skips the extra Timestamp read for
			// DATE columns.
			dateToTimestamp = LConfiguration.getInstance().getBoolean("/devon/framework/persistent/resultset-converter/date-to-timestamp-enabled", false);
		} catch (DevonException e) {
			
			dateToTimestamp = false;
		}
		
		return dateToTimestamp;
		
	}

}
