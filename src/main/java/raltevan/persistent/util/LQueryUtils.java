/*
 * Builds readable previews of SQL by putting parameter values into either ${name} binding tags or
 * positional ? markers, and tests whether a string begins with a known SQL keyword. Each preview
 * method fetches the statement text from LQueryDynamicFactory, given either a file path and
 * statement name or one path split at its last slash. It then hands the text to changeBindQuery or
 * changeRawQuery. isRealSQL reads its keyword list from the configuration and falls back to a
 * built-in list.
 */
package raltevan.persistent.util;

import devon.core.collection.LData;
import devon.core.config.LConfiguration;
import devon.core.exception.DevonException;

import raltevan.persistent.query.LQueryDynamicFactory;

import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 쿼리 미리보기, SQL문 구분 등 일부 데이터 처리 기능 제공<br><br>
 */
public class LQueryUtils {
    public static String getPreviewInBindQuery(String filepath, String statementName, LData paramData) throws DevonException {
        String dynamicQuery = LQueryDynamicFactory.getInstance().get(filepath, statementName, paramData);
        return changeBindQuery(dynamicQuery, paramData);
    }

    public static String getPreviewInBindQuery(String queryPathString, LData paramData) throws DevonException {
        // The split is at the last slash, so "a/b/select" gives file path "a/b" and statement
        // "select". A path with no slash makes lastIndexOf return -1, and substring(0, -1) then
        // throws StringIndexOutOfBoundsException.
        int dividIndex = queryPathString.lastIndexOf("/");
        String filepath = queryPathString.substring(0, dividIndex);
        String statementName = queryPathString.substring(dividIndex + 1);
        return getPreviewInBindQuery(filepath, statementName, paramData);
    }

    public static String getPreviewInRawQuery(String filepath, String statementName, Object[] paramData) throws DevonException {
        // The statement is fetched without parameter data, unlike the bind variant, so its ?
        // markers are filled by position afterwards.
        String dynamicQuery = LQueryDynamicFactory.getInstance().get(filepath, statementName);
        return changeRawQuery(dynamicQuery, paramData);
    }

    public static String getPreviewInRawQuery(String queryPathString, Object[] paramData) throws DevonException {
        int dividIndex = queryPathString.lastIndexOf("/");
        String filepath = queryPathString.substring(0, dividIndex);
        String statementName = queryPathString.substring(dividIndex + 1);
        return getPreviewInRawQuery(filepath, statementName, paramData);
    }

    public static String changeBindQuery(String query, LData paramData) {
        String previewQuery = query;
        String bindingTagPrefix = "[$][{]\\s*";
        String bindingTagSuffix = "\\s*(:\\s*(\\w+))?\\s*(:\\s*(\\w+))?\\s*[}]";
        // Group 1 holds the key and group 3 the type after the first colon; a second colon segment
        // (group 5) is matched but never read.
        String bindingTag = "[$][{]\\s*(\\w+)\\s*(:\\s*(\\w+))?\\s*(:\\s*(\\w+))?\\s*[}]";
        final int bindingIndexName = 1;
        final int bindingIndexType = 3;

        Pattern bindingTagPattern = Pattern.compile(bindingTag);
        Matcher matcher = bindingTagPattern.matcher(query);
        // Matches come from the original query, while replacements are applied to previewQuery.
        // Each replaceFirst builds a pattern from the key, so it replaces the first remaining tag
        // with that name, whatever its type. Tags whose key is missing from paramData stay as
        // written.
        while (matcher.find()) {
            String key = matcher.group(bindingIndexName);
            String type = matcher.group(bindingIndexType);
            if (paramData.containsKey(key)) {
                String value = paramData.getString(key);
                // The value is quoted unless the type is not, unchecked or integer, and a tag with
                // no type is quoted. With id=7, ${id} becomes '7' and ${id:integer} becomes 7.
                if (!"not".equalsIgnoreCase(type) && !"unchecked".equalsIgnoreCase(type) && !"integer".equalsIgnoreCase(type)) {
                    value = new StringBuilder("'").append(value).append("'").toString();
                }
                // quoteReplacement keeps any $ or backslash in the value literal, so they are not
                // read as group references.
                previewQuery = previewQuery.replaceFirst(
                        new StringBuilder(bindingTagPrefix).append(key).append(bindingTagSuffix).toString(),
                        Matcher.quoteReplacement(value));
            }
        }
        return previewQuery;
    }

    public static String changeRawQuery(String query, Object[] paramData) {
        String executeQuery = query;
        // A null query or a null parameter array returns the query unchanged.
        if (null == query || null == paramData) {
            return executeQuery;
        }

        boolean opened = false;
        int valueCount = 0;
        StringBuffer strBuffer = new StringBuffer();
        int sqlLength = query.length();

        for (int inx = 0; inx < sqlLength; inx++) {
            char cha = query.charAt(inx);
            // Each single quote toggles opened, so the ? inside a literal such as 'a?b' is copied,
            // not bound.
            if (cha == '\'') {
                opened = !opened;
            }
            if (cha == '?') {
                // opened 는 single quotation내에서 ? 처리를 위해 존재
                if (!opened) {
                    // When there are more ? markers than values, the original query is returned
                    // with a warning and a list of the values, and the partly built text is
                    // dropped. Extra values beyond the last marker are ignored without notice.
                    if (valueCount >= paramData.length) {
                        StringBuffer temp = new StringBuffer();
                        for (int jnx = 0; jnx < paramData.length; jnx++) {
                            temp.append("parameter").append(jnx + 1)
                                    .append(" : ").append(paramData[jnx])
                                    .append('\n');
                        }
                        return new StringBuilder(query).append("\n")
                                .append("[WARNING]This sql statement cannot bind parameters.\n")
                                .append(temp).toString();
                    }
                    Object value = paramData[valueCount];
                    // Strings and Dates are wrapped in single quotes; anything else is appended as
                    // is. For example {"x", 3} turns "a=? and b=?" into "a='x' and b=3".
                    if (value instanceof String || value instanceof Date) {
                        strBuffer.append(
                                new StringBuilder("'").append(value).append("'")
                                .toString());
                    } else {
                        strBuffer.append(value);
                    }
                    valueCount++;
                } else {
                    strBuffer.append(cha);
                }
            } else {
                strBuffer.append(cha);
            }// end if
        }// end for

        executeQuery = strBuffer.toString();
        return executeQuery;
    }// end changeRawQuery(String query, Object[] paramData)

    public static boolean isRealSQL(String sqlStr) {
        String whiteSpace = " \t\n\r";
        String defaultPattern = "INSERT|SELECT|UPDATE|DELETE|CREATE|DROP|WITH|CALL|EXECUTE|ALTER";
        String elemPath = "devon/framework/persistent/auto-dao/sql-pattern";
        String pattern = "";

        try {
            pattern = LConfiguration.getInstance().getString(elemPath, defaultPattern);
        } catch (Exception e) {
            pattern = defaultPattern;
        }// end try

        // 전처리
        String upperSqlStr = sqlStr.toUpperCase().trim();
        String[] patternToken = pattern.split("\\|");
        for (int inx = 0; inx < patternToken.length; inx++) {
            int tokenLength = patternToken[inx].length();
            // The keyword must be followed by a space, tab, newline or carriage return. So "SELECT
            // * FROM t" matches, while "SELECTED" or a bare "SELECT" does not.
            if (upperSqlStr.startsWith(patternToken[inx]) && upperSqlStr.length() > tokenLength
                    && whiteSpace.indexOf(upperSqlStr.charAt(tokenLength)) > -1) {
                return true;
            }// end if
        }// end for
        return false;
    }// end isRealSQL(String sqlStr)
}
