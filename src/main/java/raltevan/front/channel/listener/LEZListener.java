/*
 * Runs optional startup tasks when the web application context starts, each switched on by a
 * context parameter equal to true ignoring case: navigation annotation parsing, scheduler startup
 * from annotations, and configuration validation. The tasks run in that order inside one try
 * block, so an exception in one skips the rest and is only logged, not rethrown. Shutdown only
 * logs its start and end.
 */
package raltevan.front.channel.listener;

import devon.core.LCoreConfigValidator;

import raltevan.LFrameworkConfigValidator;
import raltevan.front.channel.LNavigationAnnotationParser;
import raltevan.service.scheduler.LSchedulerAnnotationParser;

import java.net.URL;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;

import org.scannotation.WarUrlFinder;

/**
 * context-param 설정에 따라 아래 작업을 수행합니다.
 * <pre>
 * 1. devon.navigation.annotation    : {@link LNavigationAnnotationParser}
 * 2. devon.scheduler.annotation     : {@link LSchedulerAnnotationParser}
 * 3. devon.configuration.validation : 설정 검증
 * </pre>
 *
 * @see LNavigationAnnotationParser
 *
 * @see LAbstractServletContextListener
 */
public class LEZListener extends LAbstractServletContextListener {

	@Override
	public void contextDestroyed(ServletContextEvent sce) {

		log(sce, "contextDestroyed start");

		log(sce, "contextDestroyed end");
	}

	@Override
	public void contextInitialized(ServletContextEvent sce) {

		log(sce, "contextInitialized start");

		try {
			ServletContext localServletContext = sce.getServletContext();
			String usingNavigationAnnotation = localServletContext.getInitParameter("devon.navigation.annotation");
			if ("true".equalsIgnoreCase(usingNavigationAnnotation)) {
				LNavigationAnnotationParser parser = new LNavigationAnnotationParser();
				String validationLogEnabled = localServletContext.getInitParameter("devon.navigation.annotation.log");
				// Only an explicit false turns logging off; a missing parameter leaves the
				// parser's default setting.
				if ("false".equalsIgnoreCase(validationLogEnabled)) {
					parser.setLogEnabled(false);
				}
				// Both the parse and the start URLs come from the deployed application's
				// WEB-INF/classes location.
				URL classesPath = WarUrlFinder.findWebInfClassesPath(sce);
				parser.parse(classesPath);
				LNavigationAnnotationParser.setStartUrls(classesPath);
			}

			String usingSchedulerAnnotation = localServletContext.getInitParameter("devon.scheduler.annotation");
			if ("true".equalsIgnoreCase(usingSchedulerAnnotation)) {
				LSchedulerAnnotationParser schedulerparser = new LSchedulerAnnotationParser();
				schedulerparser.startScheduler(WarUrlFinder.findWebInfClassesPath(sce));
			}

			String usingValidation = localServletContext.getInitParameter("devon.configuration.validation");
			if ("true".equalsIgnoreCase(usingValidation)) {
				// Core validation runs before framework validation, and if it throws, the
				// framework validator is skipped.
				LCoreConfigValidator coreValidator = new LCoreConfigValidator();
				coreValidator.validate();
				
				LFrameworkConfigValidator frameworkValidator = new LFrameworkConfigValidator();
				frameworkValidator.validate();
			}

		} catch (Exception e) {
			log(sce, "An exception has been occured while initializing", e);
		}

		log(sce, "contextInitialized end");
	}

}
