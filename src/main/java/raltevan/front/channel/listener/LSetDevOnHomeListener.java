package raltevan.front.channel.listener;

import devon.core.DevOnHome;
import devon.core.config.LConfiguration;
import devon.core.exception.DevonException;
import devon.core.exception.LExceptionPitcher;

import raltevan.RalteVan;

import java.io.File;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;

/**
 * DevOnHome 을 설정해 주는 리스너입니다.
 * <p>
 * 아래처럼 설정하면 /WEB-INF/devon_home 디렉토리를 DevOnHome 으로 사용합니다. <br> <blockquote><pre>
 * &lt;context-param&gt;
 *     &lt;param-name&gt;devon.home&lt;/param-name&gt;
 *     &lt;param-value&gt;devon_home&lt;/param-value&gt;
 * &lt;/context-param&gt;
 * </pre></blockquote>
 * </p>
 * <p>
 * 절대 경로를 사용할 수도 있습니다. <br>
 * <blockquote><pre>
 * &lt;context-param&gt;
 *     &lt;param-name&gt;devon.home&lt;/param-name&gt;
 *     &lt;param-value&gt;c:\myproejct\devon_home&lt;/param-value&gt;
 * &lt;/context-param&gt;
 * </pre></blockquote>
 * </p>
 * <p>
 * devon.load-on-startup 이 false 가 아니면 설정도 함께 로드합니다.
 * </p>
 */
public class LSetDevOnHomeListener extends LAbstractServletContextListener {

	@Override
	public void contextDestroyed(ServletContextEvent sce) {

		log(sce, "contextDestroyed start");

		log(sce, "contextDestroyed end");
	}

	@Override
	public void contextInitialized(ServletContextEvent sce) {

		log(sce, "contextInitialized start");

		try {
			String homeDir = getDevOnHomeFromContext(sce);
			// The home directory must be set before loadConfiguration, because refreshing the
			// configuration runs after it. If resolving the home fails, configuration is not
			// loaded at all.
			DevOnHome.setHome(homeDir);
			log(sce, "'devon.home' is now set: " + homeDir);

			boolean loaded = loadConfiguration(sce);
			if (loaded) {
				log(sce, "The configuration has been loaded successfully");
			}
		} catch (Exception e) {
			// Failures are logged and swallowed, so a bad devon.home does not stop the context
			// from starting.
			log(sce, "An exception has been occured while initializing", e);
		}

		log(sce, "contextInitialized end");
	}

	/**
	 * devon.home 값으로 DevOnHome 디렉토리의 절대 경로를 구합니다.
	 *
	 * <p> 1. 절대 경로이면 그대로 사용합니다. <br> 2. 절대 경로가 아니면 'WEB-INF' 아래의 경로로 보고 실제 경로로 바꿉니다. <br>
	 * 3. 디렉토리가 없으면 예외를 던집니다.
	 *
	 * @param sce ServletContextEvent
	 *
	 * @return DevOnHome 의 절대 경로
	 */
	private String getDevOnHomeFromContext(ServletContextEvent sce) throws DevonException {

		// The parameter is required here: an absent or blank devon.home throws before any path is
		// resolved.
		String virtHomeDir = getContextInitParameter(sce, "devon.home");

		File file = new File(virtHomeDir);

		if (!file.isAbsolute()) {

			// A relative value is read as a path under WEB-INF, so "devon_home" becomes
			// "WEB-INF/devon_home" before it is mapped to a real path.
			file = new File("WEB-INF", virtHomeDir);

			ServletContext sc = sce.getServletContext();

			String realHomeDir = sc.getRealPath(file.getPath());

			// getRealPath returns null when the container cannot map the path to the file system,
			// and that is reported as FRM_HOM_001.
			if (realHomeDir == null) {
				LExceptionPitcher.throwDevonException(
						"FRM_HOM_001", new String[]{virtHomeDir}, getClass(), "getDevOnHomeFromContext(ServletContextEvent sce)"
				);
			}

			file = new File(realHomeDir);
		}

		// The existence check covers both absolute and resolved relative paths.
		if (!file.exists()) {
			LExceptionPitcher.throwDevonException(
					"FRM_HOM_002", new String[]{file.getPath()}, getClass(), "getDevOnHomeFromContext(ServletContextEvent sce)"
			);
		}

		return file.getAbsolutePath();
	}

	// devon.load-on-startup 파라미터 읽기
	private boolean loadConfiguration(ServletContextEvent sce) throws DevonException {

		String load = "true";

		// A missing or blank devon.load-on-startup means "true". Only "false", in any letter case,
		// skips loading.
		try {
			load = getContextInitParameter(sce, "devon.load-on-startup");
		} catch (NullPointerException e) {
			load = "true";
		} catch (IllegalArgumentException e) {
			load = "true";
		}

		if (!"false".equalsIgnoreCase(load)) {
			LConfiguration config = LConfiguration.getInstance();
			config.refresh();
			RalteVan.printStartMessage();
			return true;
		}

		return false;
	}

	@Override
	public String toString() {
		return "LSetDevOnHomeListener@" + this.hashCode();
	}
}
