/*
 * Serves SQL statements from XML files under a base directory, turning a repository path into a
 * file path through LXmlPathResolver and handing the opened stream to the inherited parser. A key
 * lookup parses one file for one named statement, a path lookup returns every statement in one
 * file, and the full scan walks the base directory recursively for xml files and concatenates the
 * statements of each.
 */
package raltevan.persistent.query.type;

import devon.core.exception.DevonException;
import devon.core.exception.LExceptionPitcher;
import devon.core.log.LLog;
import devon.core.log.LLogUtils;
import devon.core.util.file.LFileUtil;
import devon.core.util.file.filter.LExtensionFileFilter;

import raltevan.persistent.query.model.LQueryModel;
import raltevan.persistent.query.resolver.LXmlPathResolver;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * 이 클래스는 XML 형태 파일로 작성된 쿼리 레포지토리를 담당합니다.
 * <p>
 * 레포지토리 형태를 XML타입으로 설정한 경우, 아래와 같이 특정 키값에 대해서 레포지토리에 대해<br>
 * 쿼리문을 전달해 줍니다.
 * </p>
 *  - 쿼리 레포지토리의 파일경로와 키값 : {기본 디렉토리}/sample/sample.query.xml/findBy<br>
 *  - 쿼리 레포지토리의 유일한 키값 : sample/sample.query/findBy
 *
 */
public class LQueryXmlType extends LAbstractQueryManagedType {

	/**
	 * The LXmlPathResolver casts in every method below depend on this assignment; setting any
	 * other resolver type would make those casts throw ClassCastException.
	 */
	public LQueryXmlType() {

		repositoryPathResolver = new LXmlPathResolver();
	}

	@Override
	public LQueryModel[] getSqlModelByPath(String repositoryPath) throws DevonException {

		LQueryModel[] models = null;
		String fullFilePath = ((LXmlPathResolver) repositoryPathResolver).getFullFilePath(repositoryPath);
		InputStream is = null;

		try {

			is = new FileInputStream(new File(fullFilePath));
			models = parseQueriesXML(repositoryPath, is);
		} catch (FileNotFoundException e) {

			LExceptionPitcher.throwDevonException("FRM_QRY_028",
					new String[] { fullFilePath }, getClass(), "getSqlModelByPath(String repositoryPath)", e);
		} finally {
			if (is != null)
				try {
					is.close();
				} catch (IOException e) {
					LLog.devon.write(LLogUtils.toDefaultLogForm(getClass().getName(),
							"getSqlModelByPath(String repositoryPath)", e.toString()));
				}
		}

		return models;
	}

	@Override
	public LQueryModel getSqlModelByKey(String key) throws DevonException {

		LQueryModel[] models = null;
		String repositoryPath = repositoryPathResolver.resolveRepositoryPath(key);
		String statementName = repositoryPathResolver.resolveStatementName(key);
		String fullFilePath = ((LXmlPathResolver) repositoryPathResolver).getFullFilePath(repositoryPath);
		InputStream is = null;

		try {

			is = new FileInputStream(new File(fullFilePath));
			// Passing the statement name lets the parser pick that one statement; the first
			// element of the returned array is the result.
			models = parseQueriesXML(repositoryPath, is, statementName);
		} catch (FileNotFoundException e) {

			LExceptionPitcher.throwDevonException("FRM_QRY_028",
					new String[] { fullFilePath }, getClass(), "getSqlModelByKey(String key)", e);
		} finally {
			if (is != null)
				try {
					is.close();
				} catch (IOException e) {
					LLog.devon.write(LLogUtils.toDefaultLogForm(getClass().getName(),
							"getSqlModelByKey(String key)", e.toString()));
				}
		}

		return models[0];
	}

	@Override
	public LQueryModel[] getAllSqlModels() throws DevonException {

		LQueryModel[] newModels = null;
		LQueryModel[] oldModels = null;

		LQueryModel[] models = new LQueryModel[0];

		// The absolute base path is kept so its length can be cut from each file's absolute path.
		String baseDirectory = new File(((LXmlPathResolver) repositoryPathResolver).getBaseDirectory())
				.getAbsolutePath();

		List directories = LFileUtil.listFiles(new File(baseDirectory), new LExtensionFileFilter("xml"), true);

		for (int inx = 0; inx < directories.size(); inx++) {

			String absolutePath = ((File) directories.get(inx)).getAbsolutePath();
			// Drops the base directory and the separator after it: base /q and file
			// /q/sample/sample.query.xml give sample/sample.query.xml, then sample/sample.query
			// after cutting at .xml. Backslashes become slashes so Windows paths yield the same
			// key.
			String tempRepositoryPath = absolutePath.substring(baseDirectory.length() + 1);
			String repositoryPath = tempRepositoryPath.substring(0, tempRepositoryPath.indexOf(".xml")).replace('\\',
					'/');
			newModels = getSqlModelByPath(repositoryPath);

			oldModels = models;
			// Appends each file's models by allocating a larger array and copying both parts,
			// keeping listing order; models starts empty, so a directory with no xml files gives
			// an empty array.
			models = new LQueryModel[models.length + newModels.length];
			System.arraycopy(oldModels, 0, models, 0, oldModels.length);
			System.arraycopy(newModels, 0, models, oldModels.length, newModels.length);
		}

		return models;
	}
}
