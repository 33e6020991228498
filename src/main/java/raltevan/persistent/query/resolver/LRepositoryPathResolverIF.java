package raltevan.persistent.query.resolver;

/**
 * 쿼리 레포지토리의 키(repositoryPath/statementName)와 그 두 부분을 서로 바꾼다.
 */
public interface LRepositoryPathResolverIF {

	public String createKey(String repositoryPath, String statementName);

	public String resolveRepositoryPath(String key);

	public String resolveStatementName(String key);
}
