/*
 * Chooses the CLOB writing strategy for a database spec: an explicit auto-dao lob-type setting
 * wins, otherwise the spec's JDBC URL prefix decides, and a new instance is returned on each call.
 */
package raltevan.persistent.autodao.lob;

import devon.core.exception.DevonException;
import devon.core.exception.LExceptionPitcher;
import devon.core.util.LNullUtils;

import raltevan.persistent.autodao.LDaoConstants;
import raltevan.persistent.connection.LDatabaseMetaData;

/**
 * LOB 컬럼의 데이터를 저장/조회 하는데 오라클과 웹로직의 구현 방법이 틀리므로 이를 공통으로 사용할 수 있게 하기 위함.<br/>
 */
public class LLobFactory {

    public static LLobIF createLob(String dbSpec)
            throws DevonException {
        // For spec main the key is /devon/framework/persistent/auto-dao/spec<main>/lob-type, read
        // with an empty-string default.
        String key = new StringBuffer().append("/devon/framework/persistent/auto-dao/spec<").append(dbSpec).append(">/lob-type").toString();

        String classType = null;
        LLobIF lobif = null;

        classType = LDaoConstants.getConfTypeValue(key, "");

        // A lob-type that LNullUtils.isNone does not treat as none must be ORACLE9 or WEBLOGIC,
        // case ignored; anything else raises FRM_DAO_020.
        if ((!LNullUtils.isNone(classType)) &&
                (!"ORACLE9".equalsIgnoreCase(classType)) &&
                (!"WEBLOGIC".equalsIgnoreCase(classType))) {
            LExceptionPitcher.throwDevonException("FRM_DAO_020"
                    , new String[]{classType}, LLobFactory.class, "createLob(String dbSpec)");
        }

        if ("ORACLE9".equalsIgnoreCase(classType)) {
	        lobif = new LOracle9StandardLob();
        } else if ("WEBLOGIC".equalsIgnoreCase(classType)) {
	        lobif = new LWeblogicLob();
        } else {
        	// 설정이 없으면 JDBC URL로 판단한다.
        	String url = LDatabaseMetaData.getInstance().getUrl(dbSpec);

	        // Example: no lob-type and a URL starting jdbc:oracle:thin: gives LOracle9StandardLob;
	        // a URL matching neither checked prefix raises FRM_DAO_019.
	        if (url.startsWith("jdbc:oracle:thin:")) {
		        lobif = new LOracle9StandardLob();
	        } else if (url.startsWith("jdbc:bea:oracle:")) {
		        lobif = new LWeblogicLob();
	        } else {
		        LExceptionPitcher.throwDevonException("FRM_DAO_019", LLobFactory.class, "createLob(String dbSpec)");
	        }
        }

        return lobif;
    } // end createLob
}
