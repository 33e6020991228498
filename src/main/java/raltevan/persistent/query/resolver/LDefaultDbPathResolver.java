package raltevan.persistent.query.resolver;

/**
 * DB 쿼리 레포지토리의 키 규칙: {type 칼럼 값}/{statement-name 칼럼 값}.
 * 키는 마지막 '/'에서 나눈다.
 */
public class LDefaultDbPathResolver implements LRepositoryPathResolverIF {

	public String createKey(String repositoryPath, String statementName) {
		return repositoryPath + "/" + statementName;
	}

	public String resolveRepositoryPath(String key) {
		int index = key.lastIndexOf('/');
		return index < 0 ? "" : key.substring(0, index);
	}

	public String resolveStatementName(String key) {
		return key.substring(key.lastIndexOf('/') + 1);
	}
}
