package raltevan.service.scheduler;

import devon.core.DevOnHome;
import devon.core.exception.DevonException;
import devon.core.exception.LExceptionPitcher;
import devon.core.util.LClassUtils;

import raltevan.service.scheduler.calendar.reader.LCalendarReader;
import raltevan.service.scheduler.job.LJob;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Starts and stops the named schedulers of the scheduler file, each on its own thread.
 * <p>
 * The file (see setFilePath) holds, anywhere in it, <code>scheduler</code> elements:
 * <pre>
 * &lt;scheduler name="sample"&gt;
 *     &lt;class&gt;raltevan.service.scheduler.LCronScheduler&lt;/class&gt;
 *     &lt;expression&gt;0 * * * *&lt;/expression&gt;
 *     &lt;level&gt;2&lt;/level&gt;
 *     &lt;debug&gt;false&lt;/debug&gt;
 *     &lt;interval&gt;1000&lt;/interval&gt;
 *     &lt;job class="my.app.MyJob"&gt;
 *         &lt;param name="to"&gt;admin&lt;/param&gt;
 *     &lt;/job&gt;
 * &lt;/scheduler&gt;
 * </pre>
 * <ul>
 * <li>class: an LScheduler subclass built with its (String) constructor from expression:
 * LCronScheduler ("min hour date month dow", month 0-11, dow 1-7 with 1 = SUN) or LDDayScheduler
 * (yyyyMMddHHmmss,...). With <code>calendar</code> (a CSV file read by LCalendarReader, relative to
 * devon.home) instead of expression, its (List) constructor is used.</li>
 * <li>level (default 2), debug (default false), interval in ms (default 1000): see LScheduler.</li>
 * <li>job (repeated or none): an LJob subclass with a no-arg constructor; its params are given to it
 * as a HashMap (LJob.setParamObj).</li>
 * </ul>
 * </p>
 *
 * @see raltevan.service.scheduler.listener.LRunSchedulerListener
 */
public class LSchedulingManager {

	private static final LSchedulingManager instance = new LSchedulingManager();

	private final Map<String, LScheduler> schedulers = new HashMap<String, LScheduler>();

	private File file;

	private LSchedulingManager() {
	}

	public static LSchedulingManager getInstance() {
		return instance;
	}

	/**
	 * @param filePath the scheduler file, absolute or relative to devon.home
	 * @throws DevonException when the file does not exist (FRM_SCH_011)
	 */
	public void setFilePath(String filePath) throws DevonException {
		File newFile = toFile(filePath);
		if (!newFile.isFile()) {
			LExceptionPitcher.throwDevonException("FRM_SCH_011", new String[] { newFile.getPath() }, getClass(),
					"setFilePath(String filePath)");
		}
		file = newFile;
	}

	/**
	 * Builds the named scheduler from the file, read anew, and starts it; one of that name already
	 * running is stopped first.
	 *
	 * @throws DevonException when the file cannot be read (FRM_SCH_012), the name is not in it
	 *             (FRM_SCH_013), or the scheduler or a job cannot be built
	 */
	public void schedule(String name) throws DevonException {
		Element element = findScheduler(name);
		String className = getText(element, "class");
		String calendar = getText(element, "calendar");

		LScheduler scheduler;
		if (calendar != null) {
			List lCalendars = LCalendarReader.read(toFile(calendar));
			scheduler = (LScheduler) LClassUtils.getInstance(className, new Class[] { List.class },
					new Object[] { lCalendars }, LScheduler.class);
		} else {
			scheduler = (LScheduler) LClassUtils.getInstance(className, new Class[] { String.class },
					new Object[] { getText(element, "expression") }, LScheduler.class);
		}

		try {
			String level = getText(element, "level");
			if (level != null) {
				scheduler.setScheduleLevel(Integer.parseInt(level));
			}
			String interval = getText(element, "interval");
			if (interval != null) {
				scheduler.setTimeInterval(Long.parseLong(interval));
			}
		} catch (NumberFormatException e) {
			LExceptionPitcher.throwDevonException("FRM_SCH_026", new String[] { name }, getClass(),
					"schedule(String name)", e);
		}
		scheduler.setDebug("true".equalsIgnoreCase(getText(element, "debug")));

		NodeList jobs = element.getElementsByTagName("job");
		for (int inx = 0; inx < jobs.getLength(); inx++) {
			Element jobElement = (Element) jobs.item(inx);
			LJob job = (LJob) LClassUtils.getInstance(jobElement.getAttribute("class"), LJob.class);

			NodeList params = jobElement.getElementsByTagName("param");
			if (params.getLength() > 0) {
				HashMap<String, String> paramMap = new HashMap<String, String>();
				for (int iny = 0; iny < params.getLength(); iny++) {
					Element param = (Element) params.item(iny);
					paramMap.put(param.getAttribute("name"), param.getTextContent().trim());
				}
				job.setParamObj(paramMap);
			}
			scheduler.addJob(job);
		}

		start(name, scheduler);
	}

	/**
	 * Stops the named scheduler; a name that is not running is ignored.
	 */
	public void stop(String name) throws DevonException {
		LScheduler scheduler;
		synchronized (schedulers) {
			scheduler = schedulers.remove(name);
		}
		if (scheduler != null) {
			scheduler.stop();
		}
	}

	/**
	 * Starts the scheduler on a daemon thread under name, stopping one already running under it.
	 */
	void start(String name, LScheduler scheduler) {
		LScheduler previous;
		synchronized (schedulers) {
			previous = schedulers.put(name, scheduler);
		}
		if (previous != null) {
			previous.stop();
		}

		Thread thread = new Thread(scheduler, "scheduler-" + name);
		thread.setDaemon(true);
		thread.start();
	}

	private Element findScheduler(String name) throws DevonException {
		Document document = null;
		try {
			document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
		} catch (Exception e) {
			LExceptionPitcher.throwDevonException("FRM_SCH_012", new String[] { String.valueOf(file) }, getClass(),
					"findScheduler(String name)", e);
		}

		NodeList list = document.getElementsByTagName("scheduler");
		for (int inx = 0; inx < list.getLength(); inx++) {
			Element element = (Element) list.item(inx);
			if (element.getAttribute("name").equals(name)) {
				return element;
			}
		}
		LExceptionPitcher.throwDevonException("FRM_SCH_013", new String[] { name, String.valueOf(file) },
				getClass(), "findScheduler(String name)");
		return null;
	}

	/**
	 * The trimmed text of the first tag element in element, or null when there is none.
	 */
	private static String getText(Element element, String tag) {
		NodeList list = element.getElementsByTagName(tag);
		return (list.getLength() == 0) ? null : list.item(0).getTextContent().trim();
	}

	private static File toFile(String path) {
		File newFile = new File(path);
		return newFile.isAbsolute() ? newFile : new File(DevOnHome.getHome(), path);
	}
}
