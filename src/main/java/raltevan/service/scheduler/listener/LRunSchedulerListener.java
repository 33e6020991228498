package raltevan.service.scheduler.listener;

import devon.core.exception.DevonException;
import devon.core.log.LLogUtils;

import raltevan.front.channel.listener.LAbstractServletContextListener;
import raltevan.service.scheduler.LSchedulingManager;

import javax.servlet.ServletContextEvent;

/**
 * 
 * <pre>
 * LRunSchedulerListener
 * Scheduler를 web.xml에 ServletContextListener로 등록한다.
 * LSchedulingManager를 이용하여 Scheduler를 동적으로 조작하기 위함이다.
 * web.xml의 context-param에 scheduler xml 파일의 위치를 설정해 주어야 하며,
 * 필요에 따라 스케줄러의 자동 시작 여부 및 시작할 스케줄러 명을 지정할 수 있다.
 * 
 * ex)
 *    &ltcontext-param&gt
 *       &ltparam-name&gtdevon.scheduler.path&lt/param-name&gt
 *       &ltparam-value&gtWEB-INF/scheduler&lt/param-value&gt
 *    &lt/context-param&gt
 *    &ltcontext-param&gt
 *       &ltparam-name&gtdevon.scheduler.startup&lt/param-name&gt
 *       &ltparam-value&gtfalse&lt/param-value&gt
 *    &lt/context-param&gt
 *    &ltcontext-param&gt
 *       &ltparam-name&gtdevon.scheduler.ref&lt/param-name&gt
 *       &ltparam-value&gtTEST&lt/param-value&gt
 *    &lt/context-param&gt
 * <pre>
 * 
 * @see devon.core.exception.DevonException
 * @see devon.core.log.LLogUtils
 * @see raltevan.service.scheduler.LSchedulingManager
 * @see raltevan.front.channel.listener.LAbstractServletContextListener
 * @see javax.servlet.ServletContextEvent
 */
public class LRunSchedulerListener extends LAbstractServletContextListener {

	/**
	 * Set only when startup is true, so contextDestroyed stops exactly the schedulers that were
	 * started here.
	 */
	private String schedulerRef = null;

	public void contextDestroyed(ServletContextEvent sce) {
		log(sce, LLogUtils.getBundleMessage("FRM_SCH_035"));

		LSchedulingManager manager = LSchedulingManager.getInstance();

		if (schedulerRef != null) {
			// Names are comma-separated and trimmed. A stop failure is logged, and the remaining
			// schedulers are still stopped.
			String schedulers[] = schedulerRef.split(",");
			for (int i = 0; i < schedulers.length; i++) {
				String scheduler = schedulers[i].trim();

				try {
					manager.stop(scheduler);
					log(sce, LLogUtils.toString("FRM_SCH_036", new String[] { scheduler }));
				} catch (DevonException e) {
					log(sce, LLogUtils.toString("FRM_SCH_030", new String[] { scheduler }), e);
				}
			}
		}

		log(sce, "contextDestroyed end");
	}

	public void contextInitialized(ServletContextEvent sce) {
		log(sce, LLogUtils.getBundleMessage("FRM_SCH_029"));

		String path = null;
		try {
			path = getOptionalParameter(sce, "devon.scheduler.path");

			// An empty path skips scheduler setup and returns without the final FRM_SCH_024
			// message.
			if (path.length() == 0) {
				log(sce, LLogUtils.getBundleMessage("FRM_SCH_028"));
				return;
			}

			LSchedulingManager manager = LSchedulingManager.getInstance();
			manager.setFilePath(path);

			String startup = getOptionalParameter(sce, "devon.scheduler.startup");
			// The startup flag is case-insensitive. Empty counts as false, and any value other
			// than "true" starts nothing.
			startup = startup.toLowerCase();
			if ("".equals(startup)) {
				startup = "false";
			}

			if ("true".equals(startup)) {
				schedulerRef = getOptionalParameter(sce, "devon.scheduler.ref");

				// An empty ref still yields one empty name, since splitting "" returns a single
				// element. Each scheduler is scheduled on its own, so one failure does not stop
				// the rest.
				String schedulers[] = schedulerRef.split(",");
				for (int i = 0; i < schedulers.length; i++) {
					String scheduler = schedulers[i].trim();

					try {
						manager.schedule(scheduler);
						log(sce, LLogUtils.toString("FRM_SCH_027", new String[] { scheduler }));
					} catch (DevonException e) {
						log(sce, LLogUtils.toString("FRM_SCH_026", new String[] { scheduler }), e);
					}
				}
			}
		} catch (DevonException e) {
			log(sce, LLogUtils.toString("FRM_SCH_025", new String[] { path }), e);
		}

		log(sce, LLogUtils.getBundleMessage("FRM_SCH_024"));
	}

	/**
	 * The trimmed value, or "" when the context-param is absent: all three are optional.
	 */
	private String getOptionalParameter(ServletContextEvent sce, String paramName) {
		String value = sce.getServletContext().getInitParameter(paramName);
		return (value == null) ? "" : value.trim();
	}

}
