package raltevan.service.idgenerator.policy;

import devon.core.config.LConfiguration;
import devon.core.exception.DevonException;
import devon.core.exception.LExceptionPitcher;

import raltevan.persistent.dao.LConnectionManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * <p>DB 의 Sequence 객체나 auto-increment 컬럼을 사용하는 ID 생성 정책</p>
 * <ul>
 * <li>config.xml 예시 </li>
 * 
 * <pre>
 *          &lt;policy&gt; 
 *          &lt;datasource-ref&gt;<font color="blue">default</font>&lt;/datasource-ref&gt;
 *          &lt;decimal-enabled&gt;<font color="blue">false</font>&lt;/decimal-enabled&gt;
 *          &lt;formatter-ref&gt;<font color="blue">default</font>&lt;/formatter-ref&gt; 
 * 
 *          &lt;query&gt;<font color="red">null</font>&lt;/query&gt;
 *          &lt;/policy&gt;
 * </pre>
 * 
 * <li><b><font color="blue"> '&lt;policy&gt;'</font></b>                         
 * <ul>
 * <li>멤버 변수</li> 
 * <li><b><font color="blue"> '&lt;datasource-ref&gt;'</font></b> : 접속을 얻기 위한 데이터소스 참조명</li>
 * <li><b><font color="blue"> '&lt;decimal-enabled&gt;'</font></b> : 생성되는 ID를 decimal로 표현할 것인지 설정. true이면 생성된 ID가 decimal일 경우(오라클 sequence 등) 소수점 이하가 잘리지 않고 그대로 BigDecimal.toString()값이 사용된다. 기본값은 false</li>                      
 * <li><b><font color="blue"> '&lt;formatter-ref&gt;'</font></b> : ID문자열 포매팅할 포매터</li> 
 * <li><b><font color="blue"> '&lt;query&gt;'</font></b> : ID문자열을 얻기 위한 SQL 쿼리 문자열
 * <ul>
 * <li>query의 예시
 * 
 *    <pre>
 * 1) Oracle Sequence 사용시 :   SELECT &lt;시퀀스명&gt;.NEXTVAL FROM dual 
 * 2) MSSQL IDENTITY 컬럼 사용시 : SELECT @@IDENTITY
 * </pre>
 * 
 * </li>
 * </ul>
 * </li>
 * </ul>
 * </li>
 * </ul>
 */
public class LDBSequencePolicy implements LIDGeneratorPolicyIF {

    /** 설정 경로 접두어 */
    private static String pathPrefix = "/devon/framework/id-generator";

    /** formatter */
    private String formatter = null;

    /** query */
    private String query = null;

    /** datasource */
    private String datasource = "default";

    /** Sequence or Identity 기능을 DECIMAL로 관리할지 여부 */
    private boolean decimalEnabled = false;

    /** 
     * 기본 LDBSequencePolicy 생성자
     * 
     * @throws DevonException 프레임워크 예외
     */
    public LDBSequencePolicy() throws DevonException {
        this("default");
    }

    /** 
     * 파라미터를 받았을 때의 LDBSequencePolicy 생성자
     * 
     * @throws DevonException 프레임워크 예외
     */
    public LDBSequencePolicy(String policySpec) throws DevonException {
        // Each setting is looked up on the policy-specific path first, then on the shared
        // id-generator path, then falls back to the built-in default.
        LConfiguration conf = LConfiguration.getInstance();

        /* formatter */
        this.formatter = conf.getString(pathPrefix + "/policy<" + policySpec + ">/formatter-ref",
                                        conf.getString(pathPrefix + "/formatter-ref", "default"));

        /* query */
        this.query = conf.getString(pathPrefix + "/policy<" + policySpec + ">/query", conf.getString(pathPrefix + "/query",
                                                                                                     null));
        // The query has no built-in default at either level, so a policy without one fails here
        // with FRM_IDG_001 instead of at its first use.
        if (this.query == null) {
            LExceptionPitcher.throwDevonException("FRM_IDG_001", this.getClass(), "LDBSequencePolicy(String policySpec)");
        }

        /* datasource */
        this.datasource = conf.getString(pathPrefix + "/policy<" + policySpec + ">/datasource-ref",
                                         conf.getString(pathPrefix + "/datasource-ref", "default"));

        /* decimal-enabled */
        this.decimalEnabled = conf.getBoolean(pathPrefix + "/policy<" + policySpec + ">/decimal-enabled",
                                              conf.getBoolean(pathPrefix + "/decimal-enabled", false));

    }

    /**
     * 이 ID 생성에 사용할 formatter의 이름을 반환한다.
     */
    public String getFormatter() {
        return this.formatter;
    }

    /**
     * 다음 ID를 생성한다.
     * 
     * @return ID 생성 값
     * @throws DevonException 프레임워크 예외
     */
    public String generateNextId() throws DevonException {
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet resultSet = null;
        String nextId = null;

        try {
            conn = LConnectionManager.getConnection(this.datasource);
            pstmt = conn.prepareStatement(this.query);
            resultSet = pstmt.executeQuery();
            // Only the first column of the first row is read; if the query returns no row the
            // method returns null.
            if (resultSet.next()) {

                // With decimal-enabled the value keeps its scale, so 42.0 stays "42.0"; otherwise
                // getLong drops any fraction and a SQL NULL becomes "0".
                if (this.decimalEnabled) {
                    nextId = resultSet.getBigDecimal(1).toString();
                } else {
                    nextId = resultSet.getLong(1) + "";
                }

            }
            return nextId;
        } catch (SQLException e) {
            LExceptionPitcher.throwDevonException("FRM_IDG_002", this.getClass(), "generateNextId()", e);
            // This return only gives the catch path a value; it is reached only if the call above
            // returns normally.
            return nextId;
        } finally {
            // A failure while closing raises FRM_IDG_003, and an exception thrown here replaces
            // any result or exception already leaving the try block.
            try {
                if (resultSet != null) resultSet.close();
                if (pstmt != null) pstmt.close();
                LConnectionManager.closeConnection(conn);
            } catch (Exception e) {
                LExceptionPitcher.throwDevonException("FRM_IDG_003", this.getClass(), "generateNextId()", e);
            }
        }
    }
}
