/*
 * Binds and reads stored-procedure OUT parameters through the shared type-name-to-mapper table
 * inherited from LBaseAutoDao. The type name is first shortened so that "NUMERIC(p,s)" and
 * "DECIMAL(p,s)" find the bare NUMERIC or DECIMAL mapper. Any exception a mapper throws is logged
 * and rethrown as a DevonException with code FRM_DAO_001. It also lets callers replace the insert,
 * update and delete SQL, and leaves query and update execution to subclasses.
 */
package raltevan.persistent.autodao;

import devon.core.collection.LData;
import devon.core.collection.LMultiData;
import devon.core.exception.DevonException;
import devon.core.exception.LException;
import devon.core.log.LLog;
import devon.core.log.LLogUtils;

import raltevan.persistent.autodao.map.LMapperIF;

import java.sql.CallableStatement;
import java.sql.Connection;

public abstract class LAbstractAutoDao extends LBaseAutoDao
{
    /**
     * Returns null without error when no mapper is registered for the type; for example
     * "NUMERIC(10,2)" becomes "NUMERIC" and is read by the BigDecimal mapper.
     */
    public Object getValue(CallableStatement cs, int index, String type) throws LException
    {
        type = convertToBigDecimalType(type);

        Object result = null;
        try
        {
            LMapperIF mapper = getMapper(type);
            if (mapper != null)
                result = mapper.getValue(cs, index);
        } catch (Exception exception)
        {
            LLog.devon.write(LLogUtils.toDefaultLogForm(this.getClass().getName(), "getValue(CallableStatement cs, int index, String type)", "FRM_DAO_001", "Watch your SQL Statement(in SQL File) and LData : " + exception));
            throw new DevonException("FRM_DAO_001", "Watch your SQL Statement(in SQL File) and LData", exception);
        }

        return result;
    }

    /**
     * An unknown type registers nothing and raises no error, so the later getValue call for that
     * index also returns null.
     */
    public void registerOutParameter(CallableStatement cs, int index, String type) throws LException
    {
        String mapperType = convertToBigDecimalType(type);

        try
        {
            LMapperIF mapper = getMapper(mapperType);
            // the mapper receives the original type definition, including any precision/scale
            if (mapper != null)
                mapper.registerOutParameter(cs, index, type);
        } catch (Exception exception)
        {
            LLog.devon.write(LLogUtils.toDefaultLogForm(this.getClass().getName(), "registerOutParameter(CallableStatement cs, int index, String type)", "FRM_DAO_001", "Watch your SQL Statement(in SQL File) and LData : " + exception));
            throw new DevonException("FRM_DAO_001", "Watch your SQL Statement(in SQL File) and LData", exception);
        }
    }

    /**
     * The SQL is stored as given; the base class default for each of these three queries is an
     * empty string.
     */
    public void setInsertQuery(String sql)
    {
        this.insertQuery = sql;
    }

    public void setUpdateQuery(String sql)
    {
        this.updateQuery = sql;
    }

    public void setDeleteQuery(String sql)
    {
        this.deleteQuery = sql;
    }

    public abstract int executeUpdate() throws LException;

    protected abstract LMultiData executeQuery(Connection con) throws LException;

    protected abstract LData executeQueryForSingle(Connection con) throws LException;

    protected abstract int executeUpdate(Connection con) throws LException;
}
