/*
 * Checks the "framework" section of the XML configuration, one area at a time, after `validate`
 * has run `validateXML` on it. The areas are business, persistent, datasources, front, message,
 * mail and paging. Each check reads values through the inherited `conf` and the inherited helpers
 * (`getSpecList`, `makePath`, `checkExistingClass`, `checkExistingSpec`,
 * `checkExistingDirectory`). Problems found by the code in this class are written to `LLog.devon`
 * as message-key lines and do not stop the run. `validateDataSource` goes further than reading
 * settings: it opens and closes a real pooled connection for each datasource spec.
 */
package raltevan;

import devon.core.LAbstractConfigValidator;
import devon.core.exception.DevonException;
import devon.core.log.LLog;
import devon.core.log.LLogUtils;
import devon.core.util.LNullUtils;

import raltevan.persistent.connection.LDataSourcePool;

import java.io.File;
import java.sql.Connection;
import java.sql.SQLException;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * DevOnFramework에서 사용되는 XML Configuration 설정의 불일치 현상을 검증한다. [검증 대상]
 * <ul>
 * <li>접근하려는 객체의 속성이 정의되어 있는지</li>
 * <li>접근하려는 객체에 pk나 name 값이 지정되어 있는지</li>
 * <li>접근하려는 노트의 값이 속성 값의 범위에 들어맞게 지정되어 있는지</li>
 * <li>pk나 name 값이 각 property마다 unique한지</li>
 * <li>pk나 name 값이 각 LModule의 하위에서 unique한지</li>
 * <li>데이터 소스는 정의된 특정 모듈에서만 참조되거나 정의되었는지</li>
 * <li>시스템에서 사용하는 파일이나 디렉토리의 실체가 정의된 스펙대로 존재하는지</li>
 * </ul>
 * 
 */
public class LFrameworkConfigValidator extends LAbstractConfigValidator {

	public LFrameworkConfigValidator() throws DevonException {
	}

	/**
	 * The section checks run in a fixed order after `validateXML`. Any exception from
	 * `validateXML` or from a check propagates out of `validate` and skips every check after it.
	 */
	public void validate() throws Exception {
		validateXML("framework"); //$NON-NLS-1$

		validateFrameworkBusiness();
		validateFrameworkPersistent();
		validateDataSource();
		validateFrameworkFront();
		validateFrameworkMessage();
		validateFrameworkMail();
		validateFrameworkPaging();
	}

	/**
	 * Checks the transaction manager class, the service interceptor class and each service-proxy
	 * spec's transaction-manager-ref against the defined transaction managers.
	 */
	protected void validateFrameworkBusiness() throws DevonException {
		checkExistingClass("/devon/framework/business/transaction/manager", "class");
		checkExistingClass("/devon/framework/business/service-proxy/service-interceptor");
		checkExistingSpecFromMultiSpecPath("/devon/framework/business/service-proxy/spec",
				"transaction-manager-ref", "/devon/framework/business/transaction/manager");
	}

	/**
	 * Follows datasource jdbc-pool references and the auto-dao default transaction manager, then
	 * checks directories and classes chosen by the query type.
	 */
	protected void validateFrameworkPersistent() throws DevonException {
		checkExistingSpecFromMultiSpecPath(
				"/devon/framework/persistent/datasources/datasource", "jdbc-pool", //$NON-NLS-1$ //$NON-NLS-2$
				"/devon/framework/persistent/datasources/jdbc-pool"); //$NON-NLS-1$
		checkExistingSpec("/devon/framework/business/transaction/manager", //$NON-NLS-1$
				"/devon/framework/persistent/auto-dao/default-transaction-manager"); //$NON-NLS-1$
		// Only "xml" or "dynamic", compared case-insensitively, leads to more checks. A missing or
		// other query-type skips both branches, because `equalsIgnoreCase(null)` returns false.
		String value = conf.get("/devon/framework/persistent/auto-dao/query-type");
		if ("xml".equalsIgnoreCase(value)) {//$NON-NLS-1$
			checkExistingDirectory(
					"/devon/framework/persistent/query/directory");
		} else if ("dynamic".equalsIgnoreCase(value)) {//$NON-NLS-1$
			checkExistingDirectory(
					"/devon/framework/persistent/dynamic-query/directory");
			checkExistingClass(
					"/devon/framework/persistent/dynamic-query/update-class"); //$NON-NLS-1$ 
			checkExistingClass("/devon/framework/persistent/dynamic-query/class"); //$NON-NLS-1$
		}
	}

	public void validateDataSource() throws DevonException {
		// A null connection and a thrown exception both log FRM_CFV_002 with the spec's path, so
		// one unreachable datasource does not stop the loop over the rest.
		for (String dbSpec : getSpecList("/devon/framework/persistent/datasources/datasource")) { //$NON-NLS-1$
			Connection conn = null;
			try {
				conn = LDataSourcePool.getInstance().getConnection(dbSpec);
				if (conn == null) {
					LLog.devon.write(LLogUtils.toString("FRM_CFV_002", dbSpec, ////$NON-NLS-1$
							"/devon/framework/persistent/datasources/datasource<" + dbSpec + ">")); //$NON-NLS-1$
				}
			} catch (Exception e) {
				LLog.devon.write(LLogUtils.toString("FRM_CFV_002", dbSpec, ////$NON-NLS-1$
						"/devon/framework/persistent/datasources/datasource<" + dbSpec + ">")); //$NON-NLS-1$
			} finally {
				// FRM_CFV_003 is logged only after a successful close, so it marks a datasource
				// that connected. A failed close logs FRM_CNN_022 with the exception instead.
				if (conn != null) {
					try {
						conn.close();
						LLog.devon.write(LLogUtils.toString("FRM_CFV_003", dbSpec)); //$NON-NLS-1$
					} catch (SQLException e) {
						LLog.devon.write(LLogUtils.toDefaultLogForm(this.getClass().getName(), "validateDataSource()", LLogUtils.getBundleMessage("FRM_CNN_022") + " : " + e));
					}
				}
			}
		}
	}

	/**
	 * Checks the front-end handler classes, then runs the navigation, interceptor, download and
	 * upload checks in that order.
	 */
	protected void validateFrameworkFront() throws DevonException {
		checkExistingClass("/devon/framework/front/saxhandler/class", null);
		checkExistingClass(
				"/devon/framework/front/content-type-class");
		checkExistingClass(
				"/devon/framework/front/update-class");
		validateFrameworkFrontNavigation();
		validateFrameworkFrontInterceptor();
		validateFrameworkFrontDownload();
		validateFrameworkFrontUpload();
	}

	protected void validateFrameworkFrontNavigation() throws DevonException {
		String path;
		String navigationEncodingPath;
		String navigationEncoding;
		String defaultEncoding;
		// For each navigation spec, the directory is checked and the spec's encoding-type is
		// compared with /devon/core/encoding. A blank encoding-type is not compared. For example,
		// "utf-8" against "UTF-8" passes because the comparison ignores case. "EUC-KR" against
		// "UTF-8" writes FRM_CFV_004 followed by both path/value lines.
		for (String spec : getSpecList("/devon/framework/front/navigation")) {
			path = makePath("/devon/framework/front/navigation", spec, "directory");
			checkExistingDirectory(path);
			navigationEncodingPath = makePath("/devon/framework/front/navigation", spec, "encoding-type");
			navigationEncoding = conf.get(navigationEncodingPath);
			defaultEncoding = conf.get("/devon/core/encoding");
			if (LNullUtils.notNone(navigationEncoding) && !defaultEncoding.equalsIgnoreCase(navigationEncoding)) {
				LLog.devon.write(LLogUtils.toString("FRM_CFV_004"));
				LLog.devon.write(navigationEncodingPath + " : " + navigationEncoding);
				LLog.devon.write("/devon/core/encoding : " + defaultEncoding);
			}
		}
		checkExistingClass(
				"/devon/framework/front/navigation-handlers/handler", null);
	}

	protected void validateFrameworkFrontInterceptor() throws DevonException {
		checkExistingClass("/devon/framework/front/interceptors/interceptor", null);
		String inxName;
		String path;
		NodeList interceptorRefList;
		// Each interceptor stack is reached through its name, and that name is used to build the
		// interceptor-ref path that the later checks and warnings are based on.
		NodeList interceptorStackList = conf.getNodeList("/devon/framework/front/interceptors/interceptor-stack");
		for (int inx = 0, length = interceptorStackList.getLength(); inx < length; inx++) {
			Node interceptorStack = interceptorStackList.item(inx);
			inxName = getSpecName(interceptorStack);
			path = makePath("/devon/framework/front/interceptors/interceptor-stack", inxName, "interceptor-ref");
			// getChildNodes also returns text and comment nodes, so only elements named
			// interceptor-ref are checked against the defined interceptors and stacks (a stack may
			// name another stack, which LNavigationMapper expands).
			interceptorRefList = interceptorStack.getChildNodes();
			for (int jnx = 0, length2 = interceptorRefList.getLength(); jnx < length2; jnx++) {
				Node interceptorRef = interceptorRefList.item(jnx);
				if ("interceptor-ref".equalsIgnoreCase(interceptorRef.getNodeName()))
					checkExistingSpec("/devon/framework/front/interceptors/*",
							getSpecName(interceptorRef), path);
			}
			// The upload config referenced by this stack's fileUpload interceptor must exist as an
			// upload policy.
			checkExistingSpec("/devon/framework/front/upload/policy", path + "<fileUpload>/param<config>");
			// `tempPath` is reused for authentication and then authorization. A warning is written
			// only when the stack has that entry but its manager parameter is empty.
			String tempPath = path + "<authentication>/param<manager>";
			// A missing manager parameter of a stack's authentication or authorization is reported
			// as a warning only.
			if (conf.containsKey(path + "<authentication>") && LNullUtils.isNone(conf.get(tempPath)))
				LLog.devon.write(LLogUtils.toString("FRM_CFV_001", tempPath));
			tempPath = path + "<authorization>/param<manager>";
			if (conf.containsKey(path + "<authorization>") && LNullUtils.isNone(conf.get(tempPath)))
				LLog.devon.write(LLogUtils.toString("FRM_CFV_001", tempPath));
		}
	}

	protected void validateFrameworkFrontDownload() throws DevonException {
		String allow;
		String deny;
		for (String spec : getSpecList("/devon/framework/front/download")) {
			allow = conf.get(makePath("/devon/framework/front/download", spec, "allow"));
			deny = conf.get(makePath("/devon/framework/front/download", spec, "deny"));
			// Exactly one of allow and deny is expected to be "*". Neither being "*" logs
			// FRM_CFV_005, and both being "*" logs FRM_CFV_006. For example, allow "*" with deny
			// "exe" writes nothing. A missing value counts as not "*".
			if (!"*".equals(allow) && !"*".equals(deny))
				LLog.devon.write(LLogUtils.toString("FRM_CFV_005"));
			else if ("*".equals(allow) && "*".equals(deny))
				LLog.devon.write(LLogUtils.toString("FRM_CFV_006"));
		}
	}

	protected void validateFrameworkFrontUpload() throws DevonException {
		String allow;
		String deny;
		// Checks the upload class and both global directories first, then applies the same
		// allow/deny rule as downloads to each policy, plus a check of the policy's own target
		// directory.
		checkExistingClass("/devon/framework/front/upload/class");

		checkExistingDirectory("/devon/framework/front/upload/target-directory");
		checkExistingDirectory("/devon/framework/front/upload/temporary-directory");

		for (String spec : getSpecList("/devon/framework/front/upload/policy")) {
			allow = conf.get(makePath("/devon/framework/front/upload/policy", spec, "allow"));
			deny = conf.get(makePath("/devon/framework/front/upload/policy", spec, "deny"));
			if (!"*".equals(allow) && !"*".equals(deny))
				LLog.devon.write(LLogUtils.toString("FRM_CFV_005"));
			else if ("*".equals(allow) && "*".equals(deny))
				LLog.devon.write(LLogUtils.toString("FRM_CFV_006"));
			checkExistingDirectory(makePath("/devon/framework/front/upload/policy", spec, "target-directory"));
		}
		// These two lines always log the configured global target and temporary directories as
		// information, whatever the checks above found.
		LLog.devon.write(LLogUtils.toString("FRM_CFV_007", conf.get("/devon/framework/front/upload/target-directory")));
		LLog.devon.write(LLogUtils.toString("FRM_CFV_008",
				conf.get("/devon/framework/front/upload/temporary-directory")));
	}

	protected void validateFrameworkMessage() throws DevonException {
		String resourceTypePath;
		String resourceType;
		// For each message spec, the resource-type class is checked first. Then the kind of
		// resource decides whether a directory or a datasource reference is checked.
		for (String spec : getSpecList("/devon/framework/message/spec")) {
			resourceTypePath = makePath("/devon/framework/message/spec", spec, "resource-type");
			checkExistingClass(resourceTypePath);
			resourceType = conf.get(resourceTypePath);
			if (LNullUtils.isNone(resourceType))
				continue;
			// The configured value matches when it is a trailing part of the full class name. For
			// example, "LMessageFile" and "raltevan.service.message.LMessageFile" both
			// select the file check.
			if ("raltevan.service.message.LMessageFile".endsWith(resourceType))
				checkExistingDirectory(makePath("/devon/framework/message/spec", spec, "directory"));
			else if ("raltevan.service.message.LMessageDB".endsWith(resourceType))
				checkExistingSpec("/devon/framework/persistent/datasources/datasource",
						makePath("/devon/framework/message/spec", spec, "dbspec"));
		}
	}

	protected void validateFrameworkMail() throws DevonException {
		String mailDirectoryPath;
		String htmlPath;
		String htmlFilePath;
		String fileName;
		String mailDirectory;
		File file;
		// For each body template, the template directory is checked. Then each html entry under
		// the template named by the `[@name=...]` selector is joined to that directory with "/"
		// and tested with `File.exists`. For example, directory "/mail" and value "welcome.html"
		// test "/mail/welcome.html". A missing file logs FRM_CFV_013 with the file path and the
		// config key.
		for (String spec : getSpecList("/devon/framework/mail/body-template")) {
			mailDirectoryPath = makePath("/devon/framework/mail/body-template", spec, "directory");
			checkExistingDirectory(mailDirectoryPath);
			htmlPath = makePath("/devon/framework/mail/body-template", spec, "html");
			for (String mailSpec : getSpecList(
					"/devon/framework/mail/body-template[@name='" + spec + "']/html")) {
				htmlFilePath = makePath(htmlPath, mailSpec, "");
				fileName = conf.get(htmlFilePath);
				mailDirectory = conf.get(mailDirectoryPath);
				file = new File(mailDirectory + "/" + fileName);
				if (!file.exists()) {
					LLog.devon.write(LLogUtils.toString("FRM_CFV_013", file.getPath(), htmlFilePath));
				}
			}
		}
		// The default template's directory and save-resolvedhtml-dir are logged as information
		// only. Neither is checked for existence here.
		LLog.devon.write(LLogUtils.toString("FRM_CFV_009",
				conf.get("/devon/framework/mail/body-template<default>/directory")));
		LLog.devon.write(LLogUtils.toString("FRM_CFV_010",
				conf.get("/devon/framework/mail/body-template<default>/save-resolvedhtml-dir")));
	}

	/**
	 * Checks the paging UI class. A missing default row-size or page-size each logs its own
	 * message (FRM_CFV_011 or FRM_CFV_012), so both can appear in one run.
	 */
	protected void validateFrameworkPaging() throws DevonException {
		checkExistingClass("/devon/framework/paging/ui", "class");

		if (LNullUtils.isNone(conf.get("/devon/framework/paging/spec<default>/row-size")))
			LLog.devon.write(LLogUtils.toString("FRM_CFV_011"));
		if (LNullUtils.isNone(conf.get("/devon/framework/paging/spec<default>/page-size")))
			LLog.devon.write(LLogUtils.toString("FRM_CFV_012"));
	}
}
