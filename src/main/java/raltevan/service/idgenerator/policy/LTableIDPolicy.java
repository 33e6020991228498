package raltevan.service.idgenerator.policy;

import devon.core.config.LConfiguration;
import devon.core.exception.DevonException;
import devon.core.exception.LExceptionPitcher;

import raltevan.business.transaction.LConnectionMapper;
import raltevan.business.transaction.LTMStatus;
import raltevan.persistent.connection.LDataSourcePool;
import raltevan.persistent.dao.LConnectionManager;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 *
 * <p>Configuration의 ID 생성 정책. DB 테이블을 사용하여 다음 ID를 생성한다.</p> 
 *
 * <ul>
 * <li>config.xml 예시</li>
 *
 *          <pre>
 *          &lt;policy&gt; 
 *          &lt;datasource-ref&gt;<font color="blue">default</font>&lt;/datasource-ref&gt;
 *          &lt;decimal-enabled&gt;<font color="blue">false</font>&lt;/decimal-enabled&gt;
 *          &lt;id-table&gt;<font color="blue">IDGENERATOR</font>&lt;/id-table&gt;
 *          &lt;key-column&gt;<font color="blue">KEY</font>&lt;/key-column&gt;
 *          &lt;key-name&gt;<font color="red">module</font>&lt;/key-name&gt;
 *          &lt;sequence-column&gt;<font color="blue">SEQUENCE</font>&lt;/sequence-column&gt;
 *          &lt;transaction-enabled&gt;<font color="blue">false</font>&lt;/transaction-enabled&gt;
 *          &lt;retry-count&gt;<font color="blue">50</font>&lt;/retry-count&gt;
 *          
 *          &lt;formatter-ref&gt;<font color="blue">default</font>&lt;/formatter-ref&gt; 
 *          &lt;/policy&gt;
 *          </pre>
 *
 * <li><b><font color="blue"> '&lt;policy&gt;'</font></b>
 * <ul>
 * <li>멤버 변수</li>
 * <li><b><font color="blue"> '&lt;datasource-ref&gt;'</font> </b> : 접속을 얻기 위한 데이터소스 참조명</li>
 * <li><b><font color="blue"> '&lt;decimal-enabled&gt;'</font></b> : 생성되는 ID를 decimal로 표현할 것인지 설정. true이면 생성된 ID가 decimal일 경우(오라클 sequence 등) 소수점 이하가 잘리지 않고 그대로 BigDecimal.toString()값이 사용된다. 기본값은 false</li>
 * <li><b><font color="blue"> '&lt;id-table&gt;'</font></b> : max id 값이 저장되는 id 테이블 명</li>
 * <li><b><font color="blue"> '&lt;key-column&gt;'</font></b> : key 값을 저장하는 키 컬럼</li>
 * <li><b><font color="blue"> '&lt;key-name&gt;'</font></b> : 이 정책에 할당된 key 컬럼의 키 명</li>
 * <li><b><font color="blue"> '&lt;sequence-column&gt;'</font></b> : sequence 값을 저장하는 컬럼</li>
 * <li><b><font color="blue"> '&lt;transaction-enabled&gt;'</font></b> : 트랜잭션 ID 생성의 사용여부</li>
 * <li><b><font color="blue"> '&lt;retry-count&gt;'</font></b> : ID 테이블의 Sequence Update 재시도 횟수</li>
 * <li><b><font color="blue"> '&lt;formatter-ref&gt;'</font></b> : ID문자열 포매팅할 포매터</li>
 * </ul></li>
 * </ul>
 *
 *
 */

public class LTableIDPolicy implements LIDGeneratorPolicyIF {

    /** PATH_PREFIX */
    private static final String PATH_PREFIX = "/devon/framework/id-generator";

    /** formatter */
    private String formatter = null;

    /** ID를 가져오기 위한 테이블 명 */
    private String idTable = null;

    /** ID테이블의 KEY 컬럼명 */
    private String keyColumn = null;

    /** ID테이블의 시퀀스 컬럼명 */
    private String sequenceColumn = null;

    /** 자신을 위해 할당된 KEY 컬럼의 키 명 */
    private String keyName = null;

    /** 데이터 소스 이름 */
    private String datasource = null;

    /** Sequence or Identity 기능을 DECIMAL로 관리할지 여부 */
    private boolean decimalEnabled = false;

    /** 트랜잭션 ID 생성의 사용여부 */
    private boolean transactionEnabled = true;

    /** ID 테이블의 Sequence Update 재시도 횟수 */
    private int retryCount = 0;

    /**
     *
     * LTableIDPolicy 생성자
     *
     * @throws DevonException
     *             프레임워크 예외
     *
     */
    public LTableIDPolicy() throws DevonException {
        this("default");
    }

    /**
     *
     *
     * LTableIDPolicy 생성자
     *
     * @param policySpec
     *            configuration 에 설정된 id 생성 정책
     * @throws DevonException
     *             프레임워크 예외
     *
     */
    public LTableIDPolicy(String policySpec) throws DevonException {
        LConfiguration conf = LConfiguration.getInstance();

        // formatter
        this.formatter = conf.getString(PATH_PREFIX + "/policy<" + policySpec + ">/formatter-ref",
                                        conf.getString(PATH_PREFIX + "/formatter-ref", "default"));

        // 테이블 명
        this.idTable = conf.getString(PATH_PREFIX + "/policy<" + policySpec + ">/id-table", conf.getString(PATH_PREFIX
                                                                                                            + "/id-table",
                                                                                                            "IDGENERATOR"));

        // 키 컬럼 명
        this.keyColumn = conf.getString(PATH_PREFIX + "/policy<" + policySpec + ">/key-column", conf.getString(PATH_PREFIX
                                                                                                                + "/key-column",
                                                                                                                "KEY"));

        // 시퀀스 컬럼 명
        this.sequenceColumn = conf.getString(PATH_PREFIX + "/policy<" + policySpec + ">/sequence-column",
                                             conf.getString(PATH_PREFIX + "/sequence-column", "SEQUENCE"));

        // Unlike the other settings, key-name has no shared fallback. Every policy without its own
        // key-name therefore uses the same "module" row.
        this.keyName = conf.getString(PATH_PREFIX + "/policy<" + policySpec + ">/key-name", "module");
        this.datasource = conf.getString(PATH_PREFIX + "/policy<" + policySpec + ">/datasource-ref",
                                         conf.getString(PATH_PREFIX + "/datasource-ref", "default"));
        this.decimalEnabled = conf.getBoolean(PATH_PREFIX + "/policy<" + policySpec + ">/decimal-enabled",
                                              conf.getBoolean(PATH_PREFIX + "/decimal-enabled", false));
        this.transactionEnabled = conf.getBoolean(PATH_PREFIX + "/policy<" + policySpec + ">/transaction-enabled",
                                                  conf.getBoolean(PATH_PREFIX + "/transaction-enabled", false));
        // With a retry count of zero or less the update loop never runs, so no ID is reserved
        // and generateNextId fails.
        this.retryCount = conf.getInt(PATH_PREFIX + "/policy<" + policySpec + ">/retry-count", conf.getInt(PATH_PREFIX
                                                                                                           + "/retry-count",
                                                                                                           50));
    }

    /**
     * 이 ID 생성에 사용할 formatter의 이름을 반환한다.
     *
     * @return formatter의 이름을 반환
     */
    public String getFormatter() {
        return this.formatter;
    }

    /**
     * 다음 ID를 생성한다.
     *
     * @return ID 생성 값
     * @throws DevonException
     *             프레임워크 예외
     */
    public String generateNextId() throws DevonException {
        // The connection is obtained outside the try block, so a failure here propagates without
        // the cleanup below.
        Connection conn = this.getConnection();
        PreparedStatement pstmt = null;
        ResultSet resultSet = null;
        String oldId = null;
        String nextId = null;

        // Table and column names come straight from configuration and are concatenated into the
        // SQL; only the key value is bound.
        String query = "SELECT " + this.sequenceColumn + " FROM " + this.idTable + " WHERE " + this.keyColumn + " = ?";

        try {

            try {
                pstmt = conn.prepareStatement(query);
                pstmt.setString(1, this.keyName);
                resultSet = pstmt.executeQuery();
                // The key row must already exist, because this method never inserts one; a missing
                // row raises FRM_IDG_004.
                if (resultSet.next()) {
                    if (this.decimalEnabled) {
                        BigDecimal bdSequence = resultSet.getBigDecimal(1);

                        oldId = bdSequence.toString();
                        // For example, a stored value of 41 gives old "41" and next "42". A stored
                        // value of 41.0 keeps its scale and gives "42.0".
                        nextId = bdSequence.add(new BigDecimal(1)).toString();
                    } else {
                        long longSequence = resultSet.getLong(1);

                        oldId = longSequence + "";
                        nextId = (longSequence + 1) + "";
                    }
                } else {
                    LExceptionPitcher.throwDevonException("FRM_IDG_004", this.getClass(), "generateNextId()");
                }
            } catch (SQLException e) {
                LExceptionPitcher.throwDevonException("FRM_IDG_002", this.getClass(), "generateNextId()", e);
            } finally {
                // The SELECT statement is closed before the update so that only one statement is
                // open on the connection at a time.
                this.closeResultSet(resultSet);
                this.closePreparedStatement(pstmt);
            }

            // This is an optimistic update: the WHERE clause on the old sequence value lets it
            // succeed only if the row still holds what was read. All three values are bound as
            // strings.
            String updateQuery = "UPDATE " + this.idTable + " SET " + this.sequenceColumn + " = ? " + "WHERE "
                    + this.keyColumn + " = ? " + "AND " + this.sequenceColumn + " = ?";

            // Auto-commit is turned off before the loop so that a successful update is only made
            // durable by commit(). In transaction mode it is changed only under mode 1 and only if
            // still on; otherwise the surrounding transaction's setting is left alone.
            this.disableAutoCommit(conn);

            boolean reserved = false;
            for (int inx = 0; inx < this.retryCount; inx++) {
                try {
                    pstmt = conn.prepareStatement(updateQuery);

                    pstmt.setString(1, nextId);
                    pstmt.setString(2, this.keyName);
                    pstmt.setString(3, oldId);

                    int affected = pstmt.executeUpdate();

                    if (affected > 0) {
                        this.commit(conn);
                        reserved = true;
                        break;
                    }

                    // When no row matched, another caller has moved the sequence since the read,
                    // so both values step up by one and the update is tried again. For example, a
                    // read of 41 gives old "41" and next "42"; if the row already holds 42, the
                    // next pass tries 42 to 43. Both strings are stepped as decimals, so "42.0" and
                    // values beyond int range work too.
                    nextId = new BigDecimal(nextId).add(BigDecimal.ONE).toString();
                    oldId = new BigDecimal(oldId).add(BigDecimal.ONE).toString();

                } catch (SQLException e) {
                    this.rollback(conn);
                    LExceptionPitcher.throwDevonException("FRM_IDG_002", this.getClass(), "generateNextId()", e);
                } finally {
                    this.closeResultSet(resultSet);
                    this.closePreparedStatement(pstmt);
                }
            }
            // An ID that no update reserved may be handed out by another caller too.
            if (!reserved) {
                LExceptionPitcher.throwDevonException("FRM_IDG_002", this.getClass(), "generateNextId()");
            }

        } catch (SQLException e) {
            LExceptionPitcher.throwDevonException("FRM_IDG_002", this.getClass(), "generateNextId()", e);
        } finally {
            try {
                this.closeResultSet(resultSet);
                this.closePreparedStatement(pstmt);
                this.closeConnection(conn);
            } catch (Exception e) {
                LExceptionPitcher.throwDevonException("FRM_IDG_003", this.getClass(), "generateNextId()", e);
            }
        }

        return nextId;
    }

    /**
     * Database Connection 객체를 반환한다.
     *
     * @return Database Connection 객체를 반환한다.
     * @throws DevonException
     *             커넥션이 없을 때 예외
     */
    private Connection getConnection() throws DevonException {
        Connection conn = null;

        // In transaction mode a started transaction is required and its mapped, shared connection
        // is used; otherwise FRM_IDG_006 is raised. Without transaction mode, modes 2 and 4 give a
        // connection only for data source type 1 and raise FRM_IDG_007 otherwise. Mode 1 and no
        // transaction at all both open a separate connection.
        if (this.transactionEnabled) {
            if (LTMStatus.isTransactionStarted()) {
                conn = LConnectionMapper.getConnection(this.datasource);
            } else {
                LExceptionPitcher.throwDevonException("FRM_IDG_006", this.getClass(), "getConnection()");
            }
        } else {
            if (LTMStatus.isTransactionStarted(1)) {
                conn = LConnectionManager.getConnection(this.datasource);
            } else if (LTMStatus.isTransactionStarted(2)
                    || LTMStatus.isTransactionStarted(4)) {
                int type = LDataSourcePool.getInstance().getDataSourceType(this.datasource);
                if (type == 1) {
                    // 데이터소스 타입이 1일 때만 이 트랜잭션 모드에서 접속을 얻는다.
                    conn = LConnectionManager.getConnection(this.datasource);
                } else {
                    LExceptionPitcher.throwDevonException("FRM_IDG_007", this.getClass(), "getConnection()");
                }
            } else {
                conn = LConnectionManager.getConnection(this.datasource);
            }
        }

        return conn;
    }

    /**
     * 자동 커밋을 해제한다.
     *
     * @throws SQLException
     *             예외
     */
    private void disableAutoCommit(Connection conn) throws SQLException {
        if (this.transactionEnabled) {
            if (conn.getAutoCommit() && LTMStatus.isTransactionStarted(1)) {
                conn.setAutoCommit(false);
            }
        } else {
            conn.setAutoCommit(false);
        }
    }

    /**
     * 커밋을 한다.
     *
     * @throws SQLException
     *             예외
     */
    private void commit(Connection conn) throws SQLException {
        // The commit is skipped in transaction mode, where the surrounding transaction decides
        // when the update becomes permanent.
        if (!this.transactionEnabled) {
            conn.commit();
        }
    }

    /**
     * 롤백을 한다.
     *
     * @throws SQLException
     *             예외
     */
    private void rollback(Connection conn) throws SQLException {
        // Like commit(), this does nothing in transaction mode, so that rollback is left to the
        // surrounding transaction.
        if (!this.transactionEnabled) {
            conn.rollback();
        }
    }

    /**
     * ResultSet 객체를 종료하고 객체를 null로 리셋한다.
     *
     * @throws SQLException
     *             예외
     */
    private void closeResultSet(ResultSet resultSet) throws SQLException {
        if (resultSet != null) {
            resultSet.close();
            resultSet = null;
        }
    }

    /**
     * PreparedStatement 객체를 종료하고 객체를 null로 리셋한다.
     *
     * @throws SQLException
     *             예외
     */
    private void closePreparedStatement(PreparedStatement pstmt) throws SQLException {
        if (pstmt != null) {
            pstmt.close();
            pstmt = null;
        }
    }

    /**
     * 커넥션 공유형이라면 매퍼 자체도 리셋해 주어야 함
     *
     * @throws DevonException
     *             예외
     * @throws SQLException
     *             예외
     */
    private void closeConnection(Connection conn) throws DevonException, SQLException {
        // A shared connection is closed, and the mapper reset, only when isTransactionStarted(6)
        // holds; otherwise it stays open for the surrounding transaction. A separately obtained
        // connection is always closed.
        if (this.transactionEnabled) {
            if (LTMStatus.isTransactionStarted(6)) {
                LConnectionMapper.closeConnection(this.datasource);
                LConnectionMapper.reset();
            }
        } else {
            LConnectionManager.closeConnection(conn);
        }
    }
}
