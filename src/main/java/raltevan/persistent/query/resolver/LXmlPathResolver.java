package raltevan.persistent.query.resolver;

import devon.core.config.LConfiguration;
import devon.core.exception.DevonException;
import devon.core.exception.LExceptionPitcher;

/**
 * XML 파일 쿼리 레포지토리의 키 규칙: {repositoryPath}/{statementName}.
 * <p />
 * repositoryPath는 /devon/framework/persistent/dynamic-query/directory 아래의 파일 경로에서
 * ".xml"을 뺀 것이다. 예: sample/sample.query/findBy 는
 * {directory}/sample/sample.query.xml 의 statement findBy 이다.
 */
public class LXmlPathResolver extends LDefaultDbPathResolver {

	private static final String DIRECTORY = "/devon/framework/persistent/dynamic-query/directory";

	/**
	 * @return 설정된 기본 디렉토리
	 */
	public String getBaseDirectory() {
		String directory = null;
		try {
			directory = LConfiguration.getInstance().get(DIRECTORY);
		} catch (DevonException e) {
			directory = null;
		}
		if (directory == null) {
			LExceptionPitcher.throwRuntimeException("FRM_QRY_001", new String[] { DIRECTORY }, getClass(),
					"getBaseDirectory()");
		}
		return directory;
	}

	/**
	 * @return repositoryPath의 XML 파일 경로
	 */
	public String getFullFilePath(String repositoryPath) {
		return getBaseDirectory() + "/" + repositoryPath + ".xml";
	}
}
