/*
 * Holds the string constants the auto-dao layer shares: parameter type names, stored-procedure
 * result kinds, create/update/delete filter keys, query-argument keys and procedure parameter
 * directions. It also reads a few settings from the LConfiguration singleton. The getters treat a
 * missing setting differently: getDaoQueryTypeValue returns the trimmed raw value, while
 * getCstmtTypeValue and getConfTypeValue fall back to a default, either the one held here or the
 * one the caller passes.
 */
package raltevan.persistent.autodao;

import devon.core.config.LConfiguration;
import devon.core.exception.DevonException;

public class LDaoConstants {

    /**
     * Configuration path read by getDaoQueryTypeValue; it is private, so callers reach it only
     * through that getter.
     */
    private static final String DEFAULT_DAO_QUERY_TYPE = "/devon/framework/persistent/auto-dao/query-type";
    /**
     * Fallback returned by getCstmtTypeValue when the configuration has no value for the requested
     * key.
     */
    private static final String CSTMT_TYPE = "standard";

    public static final String BOOLEAN_TYPE = "BOOLEAN";
    public static final String BYTE_TYPE = "BYTE";
    public static final String DOUBLE_TYPE = "DOUBLE";
    public static final String FLOAT_TYPE = "FLOAT";
    public static final String INTEGER_TYPE = "INTEGER";
    public static final String LONG_TYPE = "LONG";
    public static final String SHORT_TYPE = "SHORT";
    public static final String STRING_TYPE = "STRING";
    public static final String BIGDECIMAL_TYPE = "BIGDECIMAL";
    public static final String BLOB_TYPE = "BLOB";
    public static final String CLOB_TYPE = "CLOB";
    public static final String TIME_TYPE = "TIME";
    public static final String TIMESTAMP_TYPE = "TIMESTAMP";
    public static final String DATE_TYPE = "DATE";
    public static final String ORACLE_CURSOR_TYPE = "ORACLECURSOR";
    public static final String TIBERO_CURSOR_TYPE = "TIBEROCURSOR";
    public static final String DEVON_CUD_FILTER_KEY = "DEVON_CUD_FILTER_KEY";
    public static final String DEVON_CREATE_KEY = "DEVON_CREATE_FILTER_VALUE";
    public static final String DEVON_UPDATE_KEY = "DEVON_UPDATE_FILTER_VALUE";
    public static final String DEVON_DELETE_KEY = "DEVON_DELETE_FILTER_VALUE";
    public static final String SINGLE_RESULTSET = "STORED_PROCEDURE_SINGLE_RESULTSET";
    public static final String SINGLE_UPDATE_COUNT = "STORED_PROCEDURE_UPDATE_COUNT";
    public static final String MULTIPLE_RESULTSETS = "STORED_PROCEDURE_MULTIPLE_RESULTSETS";
    public static final String MULTIPLE_UPDATE_COUNTS = "STORED_PROCEDURE_MULTIPLE_UPDATE_COUNTS";
    public static final String JTA_TRANSACTION_TIMEOUT = "JTA_TRANSACTION_TIMEOUT";
    /**
     * Keys of a query-argument map: which entry holds the key, the type and the parameter.
     */
    public static final String KEY_OF_QUERY_ARGUMENT_KEY = "key";
    public static final String KEY_OF_QUERY_ARGUMENT_TYPE = "type";
    public static final String KEY_OF_QUERY_ARGUMENT_PARAM = "param";
    /**
     * Direction names for procedure parameters: input, output, or both.
     */
    public static final String PROCEDURE_IN_PARAMTER = "INPARAM";
    public static final String PROCEDURE_OUT_PARAMTER = "OUTPARAM";
    public static final String PROCEDURE_INOUT_PARAMTER = "INOUTPARAM";

    /**
     * Holds the same text as STRING_TYPE, so a parameter with no stated type is treated as a
     * string.
     */
    public static final String DEFAULT_TYPE = "STRING";
    public static final String DEFAULT_PROCEDURE_TYPE = "VARCHAR";

    public static final String BATCH_PARAMETER_LIST = "BATCH_PARAMETER_LIST";

    private static String getConfigValue(String key) throws DevonException {

            String configValue = null;
            LConfiguration conf = LConfiguration.getInstance();
            // The configured value is trimmed before it is returned, so surrounding whitespace in
            // the configuration never reaches callers.
            configValue = conf.get(key).trim();
            return configValue;
    }

    public static String getDaoQueryTypeValue() throws DevonException {

        String daoQueryTypeValue = getConfigValue(DEFAULT_DAO_QUERY_TYPE);
        return daoQueryTypeValue;
    }

    public static String getCstmtTypeValue(String key) throws DevonException {

        // Unlike getDaoQueryTypeValue, the key comes from the caller and a missing value yields
        // "standard" instead of the raw lookup.
        String cstmtTypeValue = LConfiguration.getInstance().getString(key, CSTMT_TYPE);
        return cstmtTypeValue;
    }

    public static String getConfTypeValue(String key, String defaultValue) throws DevonException {

        // Same lookup as getCstmtTypeValue, but the caller supplies the fallback.
        return LConfiguration.getInstance().getString(key, defaultValue);
    }

    /**
     * true when the auto-dao runs without a transaction, i.e. when
     * devon/framework/persistent/auto-dao/transaction-enabled is false (default true).
     */
    public static boolean getNonTransactionValue() throws DevonException {

        return !LConfiguration.getInstance().getBoolean("devon/framework/persistent/auto-dao/transaction-enabled", true);
    }
}
