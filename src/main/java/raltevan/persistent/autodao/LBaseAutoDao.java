/*
 * Shared base for the auto DAOs: a static table maps SQL and Java type names to mapper objects.
 * setValue uses that table to bind values into a PreparedStatement. getParameterValue turns the
 * string or byte values held in an LData into typed Java objects, using the type name declared for
 * each bind position. The transaction mode comes from an explicit setNonTransaction call if one
 * was made, and otherwise from the configured LDaoConstants value; a transaction manager is
 * fetched only when a user transaction has already begun.
 */
package raltevan.persistent.autodao;

import devon.core.collection.LData;
import devon.core.exception.DevonException;
import devon.core.exception.LException;
import devon.core.log.LLog;
import devon.core.log.LLogUtils;

import raltevan.persistent.autodao.map.LBigDecimalMapper;
import raltevan.persistent.autodao.map.LBlobMapper;
import raltevan.persistent.autodao.map.LBooleanMapper;
import raltevan.persistent.autodao.map.LByteMapper;
import raltevan.persistent.autodao.map.LBytesMapper;
import raltevan.persistent.autodao.map.LClobMapper;
import raltevan.persistent.autodao.map.LDateMapper;
import raltevan.persistent.autodao.map.LDoubleMapper;
import raltevan.persistent.autodao.map.LFloatMapper;
import raltevan.persistent.autodao.map.LIntegerMapper;
import raltevan.persistent.autodao.map.LLongMapper;
import raltevan.persistent.autodao.map.LMapperIF;
import raltevan.persistent.autodao.map.LOracleCursorMapper;
import raltevan.persistent.autodao.map.LShortMapper;
import raltevan.persistent.autodao.map.LStringMapper;
import raltevan.persistent.autodao.map.LTimeMapper;
import raltevan.persistent.autodao.map.LTimestampMapper;
import raltevan.persistent.autodao.transaction.LTransactionManager;
import raltevan.persistent.autodao.transaction.LUserTransactionManager;
import raltevan.persistent.dao.LConnectionManager;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.HashMap;
import java.util.LinkedList;


public class LBaseAutoDao
{
    /**
     * Static and filled once at class load, so every DAO instance shares the same mappers. Keys
     * are exact upper-case names, and the lookup is case-sensitive: "varchar" finds nothing, and
     * getMapper returns null for it. Several aliases use the same mapper class, each with its own
     * instance.
     */
    protected static HashMap mappers = new HashMap();
 
    static
    {
        mappers.put("BYTE",     new LByteMapper());
        mappers.put("BYTES",    new LBytesMapper());
        mappers.put("DATE",     new LDateMapper());
        mappers.put("BOOLEAN",  new LBooleanMapper());
        mappers.put("DOUBLE",   new LDoubleMapper());
        mappers.put("FLOAT",    new LFloatMapper());
        mappers.put("INTEGER",  new LIntegerMapper());
        mappers.put("BIGDECIMAL", new LBigDecimalMapper());
        mappers.put("LONG",     new LLongMapper());
        mappers.put("SHORT",    new LShortMapper());
        mappers.put("STRING",   new LStringMapper());
        mappers.put("TIME",     new LTimeMapper());
        mappers.put("TIMESTAMP", new LTimestampMapper());
        mappers.put("CLOB",     new LClobMapper());
        mappers.put("BLOB",     new LBlobMapper());
        mappers.put("CHAR",     new LStringMapper());
        mappers.put("VARCHAR",  new LStringMapper());
        mappers.put("LONGVARCHAR", new LStringMapper());
        mappers.put("DECIMAL",  new LBigDecimalMapper());
        mappers.put("NUMERIC",  new LBigDecimalMapper());
        mappers.put("BIT",      new LBooleanMapper());
        mappers.put("TINYINT",  new LByteMapper());
        mappers.put("SMALLINT", new LShortMapper());
        mappers.put("BIGINT",    new LLongMapper());
        mappers.put("REAL", new LFloatMapper());
        mappers.put("BINARY", new LBytesMapper());
        mappers.put("VARBINARY", new LBytesMapper());
        mappers.put("LONGVARBINARY", new LBytesMapper());
        mappers.put("ORACLECURSOR",    new LOracleCursorMapper());
    }

    
    protected            String                   dbSpec      = "default";
    protected            String                   insertQuery = "";
    protected            String                   updateQuery = "";
    protected            String                   deleteQuery = "";
    protected boolean                  nonTransactionConfValue = false;
    /**
     * isSetTransaction records whether setNonTransaction was ever called, so an explicit false can
     * be told apart from "not set, use the configured default".
     */
    protected boolean                  isNonTransaction = false;
    protected boolean                  isSetTransaction = false;
    protected LTransactionManager               txManager = null;
    protected String                 queryString = null;
    
    protected LData parameter = null;

    
    /**
     * When no user transaction has begun, txManager keeps its current value, which starts as null.
     */
    protected void checkTranactionManager() 
    {
        if (isTransactionStarted()) {
            txManager = LUserTransactionManager.getTransactionManager();
        }        
    }

    protected Connection getConnection(String datasource) throws Exception
    {
        return LConnectionManager.getConnection(datasource);
    }

    protected LMapperIF getMapper(String key)
    {
        return (LMapperIF)mappers.get(key);
    }

    /**
     * A null value is always bound with setNull as Types.VARCHAR, whatever the declared type. A
     * non-null value of an unknown type is silently left unbound. Mapper exceptions become
     * FRM_DAO_001.
     */
    protected void setValue(PreparedStatement ps, int index, Object anObject, String type) throws LException
    {
        type = convertToBigDecimalType(type);

        try
        {
            if (anObject == null)
                ps.setNull(index, Types.VARCHAR);
            else
            {
                LMapperIF mapper = getMapper(type);
                if (mapper != null)
                    mapper.setValue(ps, index, anObject);
            }
        } catch (Exception exception)
        {
            LLog.devon.write(LLogUtils.toDefaultLogForm(this.getClass().getName(), "setValue(PreparedStatement ps, int index, Object anObject, String type)", "FRM_DAO_001", "Watch your SQL Statement(in SQL File) and LData : " + exception));
            throw new DevonException("FRM_DAO_001", "Watch your SQL Statement(in SQL File) and LData", exception);
        }
    }
    
	public void setNonTransaction(boolean isNonTransaction) {
        this.isSetTransaction = true;
		this.isNonTransaction = isNonTransaction;
	}

	/**
	 * Precedence: a value passed to setNonTransaction wins, even if it is false; only when it was
	 * never called is LDaoConstants consulted.
	 */
	public boolean isNonTransaction() throws LException {
        if (this.isSetTransaction) {
            return this.isNonTransaction;
        } else {
            return LDaoConstants.getNonTransactionValue();
        }
	}
    
    /**
     * Only the parenthesised forms are shortened: "NUMERIC(10,2)" becomes "NUMERIC", while
     * "NUMERIC" and any other name come back unchanged. type must not be null, since startsWith is
     * called on it.
     */
    protected String convertToBigDecimalType (String type) 
    {
        String typeDef = type;
        if (type.startsWith("NUMERIC(")) {
            typeDef = "NUMERIC";
        } else if (type.startsWith("DECIMAL(")) {
            typeDef = "DECIMAL";
        }
        
        return typeDef;
    }

    protected boolean isTransactionStarted ()
    {
        return LUserTransactionManager.isAlreadyBegin();
    }
    
    /**
     * Stores the LData in a field before delegating, so the three-argument form must not run
     * before this one has set parameter; otherwise the getString call there fails on null.
     */
    protected Object getParameterValue(LData info, String variable, int index, LData parameter)
        throws LException
    {
        this.parameter = parameter;
        return getParameterValue(info, variable, index);
    }
    
    protected Object getParameterValue(LData info, String variable, int index)
        throws LException
    {
        // info's "type" entry holds the declared type names in bind order, and index picks the
        // entry for this variable.
        String type =  ((LinkedList)info.get("type")).get(index).toString();
        Object result = null;

        // The string form is read once and reused by the numeric branches: null or "" gives null,
        // "12" for INTEGER gives 12, and text that does not parse throws NumberFormatException,
        // which is not caught here.
        String value = parameter.getString(variable);
        if ("STRING".equals(type) ||
            "CHAR".equals(type) ||
            "VARCHAR".equals(type) ||
            "LONGVARCHAR".equals(type)) {
            result = parameter.getString(variable);
        } 
        else if ("BYTE".equals(type) ||
            "TINYINT".equals(type)) {
            result = value != null && !value.equals("")?new Byte(value):null;
        } 
        else if ("BYTES".equals(type) ||
                "BINARY".equals(type) ||
                "VARBINARY".equals(type) ||
                "LONGVARBINARY".equals(type)) {
            // Binary values are taken from the LData as stored, without string conversion;
            // anything other than a byte array fails the cast.
            result = (byte[])parameter.get(variable);
        }
        else if ("DOUBLE".equals(type)) {
            result = value != null && !value.equals("") ? new Double(value) : null;
        } 
        else if ("FLOAT".equals(type) ||
            "REAL".equals(type)) {
            result = value != null && !value.equals("")?new Float(value):null;
        } 
        else if ("INTEGER".equals(type)) {
            result = value != null && !value.equals("")?new Integer(value):null;
        } 
        else if ("LONG".equals(type) ||
            "BIGINT".equals(type)) {
            result = value != null && !value.equals("")?new Long(value):null;
        } 
        else if ("SHORT".equals(type) ||
            "SMALLINT".equals(type)) {
            result = value != null && !value.equals("")?new Short(value):null;
        } 
        else if ("BOOLEAN".equals(type) ||
            "BIT".equals(type)) {
            // new Boolean(String) is true only for "true" in any letter case, so "1" or "Y" give
            // false.
            result = value != null && !value.equals("")?new Boolean(value):null;
        } 
        else if ("BIGDECIMAL".equals(type) ||
            type.startsWith("NUMERIC") ||
            type.startsWith("DECIMAL")) {
            result = value != null && !value.equals("")?new BigDecimal(value):null;
        } 
        else if ("TIME".equals(type)) {
            // The string is only checked for emptiness; the time itself is built from milliseconds
            // obtained through getLong.
            if (value != null && !value.equals(""))
                result = new Time(parameter.getLong(variable));
            else
                result = null;
        } 
        else if ("TIMESTAMP".equals(type)) {
            if (value != null && !value.equals(""))
                result = new Timestamp(parameter.getLong(variable));
            else
                result = null;
        } 
        else if ("DATE".equals(type)) {
            if (value != null && !value.equals("")) {

                // "yyyy-mm-dd" text, otherwise milliseconds since the epoch
                if (value.indexOf('-') > 0) {
                    result = Date.valueOf(value);
                }
                else {
                    result = new Date(Long.parseLong(value));
                }
            }
            else {
                result = null;
            }
        }
        else if ("CLOB".equals(type)) {
            // A CLOB is passed on as a plain String, not as a java.sql.Clob.
            result = value;
        }
        else if ("BLOB".equals(type)) {
            result = (byte[])parameter.get(variable);
        }
        else {
            // Any type name not handled above ends here with FRM_DAO_005; the message includes
            // queryString, which is null unless it has been assigned.
            LLog.devon.write(LLogUtils.toDefaultLogForm(this.getClass().getName(), "getParameterValue(LData parameterData, String key, int index)", "FRM_DAO_005", "Type of bind variable in sql statment was mismatched [SqlStatement:" + queryString + ", Variable:" + variable + ", Type:" + type + "]"));
            throw new DevonException("FRM_DAO_005", "Type of bind variable in sql statment was mismatched [SqlStatement:" + queryString + ", Variable:" + variable + ", Type:" + type + "]");
        }

        return result;
    }
    
}
