/*
 * Parses navigation XML files into action maps, one global action per spec, URI template maps for
 * REST specs and interceptor stacks, and answers lookups from them. The instance is built when the
 * class loads: it registers with LConfiguration and runs preLoad. preLoad and refresh(boolean) go
 * through parseMapList, which calls parseNavigationMapList and then parseSpec for each named
 * navigation node. parseSpec uses parseFile per file for ordinary specs, or parseRestSpec for one
 * combined map per REST spec. load and loadAll only return freshly parsed maps under the keys
 * "devon.navigation.map", "devon.global.map" and "devon.uriTemplate.map"; the refresh methods
 * build new maps and swap the field references under synchronized(this).
 */
package raltevan.front.channel;

import devon.core.config.LConfiguration;
import devon.core.exception.DevonException;
import devon.core.log.LLog;
import devon.core.log.LLogUtils;
import devon.core.refresh.LRefreshIF;
import devon.core.refresh.LUpdateDelegatorIF;
import devon.core.util.LClassUtils;
import devon.core.util.converter.LStringConverter;
import devon.core.util.file.LFileUtil;
import devon.core.util.file.filter.LExtensionFileFilter;
import devon.core.util.xml.LXPathUtils;

import raltevan.front.channel.model.LActionMap;
import raltevan.front.channel.model.LActionModel;
import raltevan.front.channel.model.LInterceptorStackModel;
import raltevan.front.channel.model.LUriTemplateMap;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Singleton that holds every parsed navigation map, keyed by spec (the front business-folder
 * name). It reloads when the configuration changes. Readers use the field references without
 * locking, so reloads replace whole maps instead of editing them.
 */
public class LNavigation implements Observer, LRefreshIF
{

	/**
	 * Created eagerly, so the first touch of the class reads the configuration and parses every
	 * navigation file; a failure there is only logged and leaves the maps null.
	 */
	private static LNavigation instance = new LNavigation();

	/** key=[맵이름], value=[LActionMap] */
	protected Map<String, LActionMap> navigation;

	/** key=[전방업무(폴더)구분명], value=[GlobalAction] */
	private Map<String, LActionModel> global;
	
	/** key=[전방 업무(폴더) 구분명], value=[LUriTemplateMap] */
	private Map<String, LUriTemplateMap> uriTemplate;
	
	/**
	 * Keyed by the name attribute of each interceptor-stack element; only preLoad,
	 * refresh(boolean) and the setter replace it, so the per-spec refreshes leave it as it was.
	 */
	private Map<String, LInterceptorStackModel> interceptorStack;

	/**
	 * Re-created on every configuration change from the class named at UPDATE_CLASS.
	 */
	private LUpdateDelegatorIF updater = null;

	private final static String UPDATE_CLASS = "/devon/framework/front/update-class";

	/** 생성자 */
	private LNavigation()
	{
		// Must run after the fields above are set, because preLoad writes them.
		this.initialize();
	}

	public static LNavigation getInstance()
	{
		return instance;
	}

	/** 설정 변경을 감시하도록 등록하고 네비게이션파일을 읽어들인다. */
	private void initialize()
	{
		try
		{
			LConfiguration conf = LConfiguration.getInstance();
			conf.addObserver(this);
			preLoad();
		}
		catch (Exception e)
		{
			// The constructor never throws, so getInstance always returns an object; after a
			// failed load get reports FRM_NAV_004 because navigation is still null.
			LLog.devon.write(LLogUtils.toDefaultLogForm(this.getClass().getName(), "initialize()", LLogUtils.getBundleMessage("FRM_NAV_003") + " : " + e));
			// 에러/예외를 thrown하지 않는다. 로그를 발생시킬 뿐이다.
		}
	}

	/**
	 * Observer callback for configuration changes; it does not reload directly but hands the
	 * reload to the configured LUpdateDelegatorIF, and a DevonException from lookup or delegation
	 * becomes a runtime exception.
	 */
	public void update(Observable o, Object arg)
	{
		try
		{
			LConfiguration conf = LConfiguration.getInstance();
			String className = conf.get(UPDATE_CLASS);
			updater = (LUpdateDelegatorIF) LClassUtils.getInstance(className, LUpdateDelegatorIF.class);
			updater.update();
		}
		catch (DevonException e)
		{
			devon.core.exception.LExceptionPitcher.throwRuntimeException("FRM_NAV_028", this.getClass(), "update(Observable arg0, Object arg1)", e);
		}
	}

	/**
	 * Checks run in order: maps not loaded gives FRM_NAV_004, unknown map name gives FRM_NAV_006,
	 * unknown key gives FRM_NAV_025. The key "devon_global" is exempt, so asking for a missing
	 * global action returns null instead of throwing.
	 */
	public LActionModel get(String mapName, String key) throws DevonException
	{
		if (navigation == null)
		{
			devon.core.exception.LExceptionPitcher.throwDevonException("FRM_NAV_004", this.getClass(), "get(String mapName, String key)");
		}

		// For an ordinary spec the map name comes from getMapName, e.g. "biz/sub/order" for the
		// file sub/order.xml; a REST spec is stored under the spec name alone.
		LActionMap actionMap = (LActionMap) navigation.get(mapName);

		if (actionMap == null)
		{
			LExceptionPitcher.throwNavigationNotFountException("FRM_NAV_006", new String[] { mapName + ".xml" }, this.getClass(), "get(String mapName, String key)");
		}

		LActionModel actionModel = actionMap.get(key);

		if (!key.equals("devon_global") && actionModel == null)
		{
			LExceptionPitcher.throwNavigationNotFountException("FRM_NAV_025", new String[] { key, mapName + ".xml" }, this.getClass(), "get(String mapName, String key)");
		}

		return actionModel;
	}

	protected Map<String, LActionMap> getNavigation()
	{
		return navigation;
	}

	protected Map<String, LActionModel> getGlobal()
	{
		return global;
	}

	protected Map<String, LUriTemplateMap> getUriTemplate()
	{
		return uriTemplate;
	}
	
	/**
	 * Setters replace the whole reference rather than editing the live map, so lock-free readers
	 * never see a half-built map.
	 */
	protected void setNavigation(Map<String, LActionMap> tempNaviagation)
	{
		this.navigation = tempNaviagation;
	}

	protected void setGlobal(Map<String, LActionModel> tempGlobal)
	{
		this.global = tempGlobal;
	}

	protected void setUriTemplate(Map<String, LUriTemplateMap> tempUriTemplate)
	{
		this.uriTemplate = tempUriTemplate;
	}

	/**
	 * Returns null when no file of that spec declared a global action.
	 */
	public LActionModel getGlobal(String spec)
	{
		return (LActionModel) global.get(spec);
	}

	/**
	 * @return the interceptorStack
	 */
	public Map<String, LInterceptorStackModel> getInterceptorStack()
	{
		return interceptorStack;
	}

	/**
	 * @param tempInterceptorStack the interceptorStack to set
	 */
	public void setInterceptorStack(Map<String, LInterceptorStackModel> tempInterceptorStack)
	{
		this.interceptorStack = tempInterceptorStack;
	}

	/**
	 * Parses into new maps and returns them without installing them in the fields; the result
	 * holds no interceptor-stack entry. No args parses the whole spec, one arg parses a single
	 * file, and any other count fails with FRM_NAV_024.
	 */
	public Object load(String spec, Object[] args) throws DevonException
	{
		Map<String, LActionMap> tmpNavigation = new LinkedHashMap<String, LActionMap>();
		Map<String, LActionModel> tmpGlobal = new LinkedHashMap<String, LActionModel>();
		Map<String, LUriTemplateMap> tmpUriTemplate = new LinkedHashMap<String, LUriTemplateMap>();
		Map<String, Map<String, ?>> tmpMap = new LinkedHashMap<String, Map<String, ?>>();

		if (args == null || args.length == 0)
		{
			parseSpec(spec, tmpNavigation, tmpGlobal, tmpUriTemplate);
		}
		else if (args != null && args.length == 1)
		{
			String directory = LConfiguration.getInstance().get("/devon/framework/front/navigation" + "<" + spec + ">/directory");
			// A REST spec is parsed as one combined map, so single-file loading is refused with
			// FRM_NAV_035.
			if (isRestType(spec))
			{
				devon.core.exception.LExceptionPitcher.throwDevonException("FRM_NAV_035", new String[] { spec }, this.getClass(), "load(String spec, Object[] args)");
			}

			// args[0] must begin with the spec name, since that prefix is cut off. Example: spec
			// "biz", directory "/app/nav/biz", args[0] "biz/order" gives "/app/nav/biz" + "/order"
			// + ".xml".
			String filePath = (String) args[0];
			StringBuffer tempPath = new StringBuffer();
			tempPath.append(directory).append(filePath.substring(spec.length())).append(".xml");
			File file = new File(tempPath.toString());

			if (!file.exists() || !file.isFile())
			{
				devon.core.exception.LExceptionPitcher.throwDevonException("FRM_NAV_024", new String[] { spec, directory + filePath }, this.getClass(), "load(String spec, Object[] args)");
			}

			LActionMap specmap = parseFile(spec, file);
			specmap.setFilePath(file.getPath());
			// generateKey produces the same key as a full parse, so the returned map can be merged
			// with one built by parseSpec.
			String navigationKey = (String) generateKey(spec, file);
			tmpNavigation.put(navigationKey, specmap);

			if (specmap.isGlobal())
			{
				tmpGlobal.put(spec, specmap.get("devon_global"));
			}
		}
		else
		{
			devon.core.exception.LExceptionPitcher.throwDevonException("FRM_NAV_024", new String[] { spec, "" }, this.getClass(), "load(String spec, Object[] args)");
		}

		tmpMap.put("devon.navigation.map", tmpNavigation);
		tmpMap.put("devon.global.map", tmpGlobal);
		tmpMap.put("devon.uriTemplate.map", tmpUriTemplate);

		return tmpMap;
	}

	/**
	 * parseNavigationMapList logs its errors and leaves out the navigation entry, so that absence
	 * is turned into FRM_NAV_004 here.
	 */
	public Object loadAll() throws DevonException
	{
		Map<String, Map<String, ?>> result = parseNavigationMapList();
		if (!result.containsKey("devon.navigation.map"))
		{
			devon.core.exception.LExceptionPitcher.throwDevonException("FRM_NAV_004", this.getClass(), "loadAll()");
		}
		return result;
	}

	/**
	 * Parsing happens outside the lock and only the four reference swaps happen inside it; an
	 * interceptor-stack error is thrown before any field changes.
	 */
	public void preLoad() throws DevonException
	{
		Map<?, ?> map = parseMapList();
		synchronized (this)
		{
			navigation = (Map<String, LActionMap>) map.get("devon.navigation.map");
			global = (Map<String, LActionModel>) map.get("devon.global.map");
			uriTemplate = (Map<String, LUriTemplateMap>) map.get("devon.uriTemplate.map");
			interceptorStack = (Map<String, LInterceptorStackModel>) map.get("devon.interceptorStack.map");
		}
	}

	public boolean refresh()
	{
		return refresh(false);
	}

	/***************************************************************************
	 * 특정 업무(폴더)구분의 지정된 네비게이션파일을 다시 읽어들인다.
	 **************************************************************************/
	public void refresh(String spec, String filePath) throws DevonException
	{
		if (isRestType(spec))
		{
			devon.core.exception.LExceptionPitcher.throwDevonException("FRM_NAV_035", new String[] { spec }, this.getClass(), "refresh(String spec, String filePath)");
		}

		LConfiguration conf = LConfiguration.getInstance();
		String directory = conf.get("/devon/framework/front/navigation" + "<" + spec + ">/directory");
		File file = new File(directory + filePath);

		if (!file.exists() || !file.isFile())
		{
			devon.core.exception.LExceptionPitcher.throwDevonException("FRM_NAV_024", new String[] { directory + filePath, spec }, this.getClass(), "refresh(String spec, String filePath)");
		}
		LActionMap specmap = parseFile(spec, file);
		specmap.setFilePath(file.getPath());
		String mapName = getMapName(spec, file);

		synchronized (this)
		{
			// Copies are edited so that a reader holding the old reference keeps a consistent map
			// until the swap below.
			Map<String, LActionMap> newNavigation = new LinkedHashMap<String, LActionMap>(navigation);
			Map<String, LActionModel> newGlobal = new LinkedHashMap<String, LActionModel>(global);
			// Removing before putting moves the entry to the end of the LinkedHashMap; a plain put
			// would keep its old position.
			newNavigation.remove(mapName);
			newNavigation.put(mapName, specmap);

			if (specmap.isGlobal())
			{
				newGlobal.put(spec, specmap.get("devon_global"));
			}
			navigation = newNavigation;
			global = newGlobal;
		}
	}

	/**
	 * Parses outside the lock, so a parse error leaves every field untouched; the lock then drops
	 * the spec's old entries and merges in the new ones.
	 */
	public void refresh(String spec) throws DevonException
	{
		Map<String, LActionMap> tmpNavigation = new LinkedHashMap<String, LActionMap>();
		Map<String, LActionModel> tmpGlobal = new LinkedHashMap<String, LActionModel>();
		Map<String, LUriTemplateMap> tmpUriTemplate = new LinkedHashMap<String, LUriTemplateMap>();
		parseSpec(spec, tmpNavigation, tmpGlobal, tmpUriTemplate);
		int idx;
		synchronized (this)
		{
			Map<String, LActionMap> newNavigation = new LinkedHashMap<String, LActionMap>(navigation);
			Map<String, LActionModel> newGlobal = new LinkedHashMap<String, LActionModel>(global);
			Map<String, LUriTemplateMap> newUriTemplate = new LinkedHashMap<String, LUriTemplateMap>(uriTemplate);
			if (!isRestType(spec))
			{
				Set<String> set = navigation.keySet();
				Object[] array = set.toArray();

				for (idx = 0; idx < array.length; idx++)
				{
					// Map names always begin with spec and "/" (see getMapName), so this prefix match
					// drops all of that spec's per-file maps before the new ones are added.
					if (((String) array[idx]).indexOf(spec + "/") == 0)
					{
						newNavigation.remove(array[idx]);
					}
				}
			}
			else
			{
				// A REST spec has a single map stored under the spec name itself.
				newNavigation.remove(spec);
			}

			// Dropped first, so a spec whose files no longer declare a global action loses its old
			// one.
			newGlobal.remove(spec);
			newNavigation.putAll(tmpNavigation);
			newGlobal.putAll(tmpGlobal);
			newUriTemplate.putAll(tmpUriTemplate);
			navigation = newNavigation;
			global = newGlobal;
			uriTemplate = newUriTemplate;
		}
	}

	/***************************************************************************
	 * 모든 네비게이션파일을 다시 읽어들인다.
	 **************************************************************************/
	public boolean refresh(boolean force)
	{
		// On failure, the previous maps stay in place and false is returned.
		// parseNavigationMapList() logs its own errors and leaves the navigation map out, which
		// throws here, so both navigation and interceptor-stack errors reach this catch.
		try
		{
			Map<?, ?> map = parseMapList();
			if (!map.containsKey("devon.navigation.map"))
			{
				devon.core.exception.LExceptionPitcher.throwDevonException("FRM_NAV_004", this.getClass(), "refresh(boolean force)");
			}
			// Swapped together so a refresh replaces all four maps in one locked step.
			synchronized (this)
			{
				navigation = (Map<String, LActionMap>) map.get("devon.navigation.map");
				global = (Map<String, LActionModel>) map.get("devon.global.map");
				uriTemplate = (Map<String, LUriTemplateMap>) map.get("devon.uriTemplate.map");
				interceptorStack = (Map<String, LInterceptorStackModel>) map.get("devon.interceptorStack.map");
			}
		}
		catch (DevonException e)
		{
			LLog.devon.write(LLogUtils.toDefaultLogForm(this.getClass().getName(), "refresh(boolean force)", LLogUtils.getBundleMessage("FRM_NAV_004")));
			e.printStackTrace(LLog.devon);
			return false;
		}
		return true;
	}

	/**
	 * The configured type is compared without regard to case, so "rest" and "Rest" both count as
	 * REST.
	 */
	protected boolean isRestType(String spec) throws DevonException
	{
		boolean result = false;

		String type = LConfiguration.getInstance().get("/devon/framework/front/navigation" + "<" + spec + ">/type");

		if ("REST".equals(type.toUpperCase()))
		{
			result = true;
		}

		return result;
	}

	/***************************************************************************
	 * 네비게이션파일(들)과 인터셉터 스택 설정을 파싱한다.
	 * 
	 * @return Map 파싱된 네비게이션맵, 전역맵, URI 템플릿맵, 인터셉터 스택맵을 포함하는 맵
	 **************************************************************************/
	private Map<String, Map<String, ?>> parseMapList() throws DevonException
	{
		// Navigation errors are logged inside parseNavigationMapList and show up as a missing key,
		// while interceptor-stack errors are thrown from here.
		Map<String, Map<String, ?>> result = parseNavigationMapList();
		Map<String, LInterceptorStackModel> tmpInterceptorStack = parseInterceptorStack();
		result.put("devon.interceptorStack.map", tmpInterceptorStack);
		return result;
	}

	/***************************************************************************
	 * 네비게이션파일들을 [전방업무(폴더)구분명] 별로 읽어서 파싱한다. 이때 일반 네비게이션맵과 전역맵, URI 템플릿맵을 함께 파싱하여 하나의 맵에 담아 반환한다
	 * 
	 * @return Map 파싱된 네비게이션맵, 전역맵, URI 템플릿맵을 포함하는 맵
	 **************************************************************************/
	private Map<String, Map<String, ?>> parseNavigationMapList()
	{
		// The three puts come after the loop, so a DevonException from any spec leaves tmpMap
		// empty; callers test for "devon.navigation.map" to detect this.
		Map<String, Map<String, ?>> tmpMap = new LinkedHashMap<String, Map<String, ?>>();
		Map<String, LActionMap> tmpNavigation = new LinkedHashMap<String, LActionMap>();
		Map<String, LActionModel> tmpGlobal = new LinkedHashMap<String, LActionModel>();
		Map<String, LUriTemplateMap> tmpUriTemplate = new LinkedHashMap<String, LUriTemplateMap>();

		try
		{
			NodeList nodes = LConfiguration.getInstance().getNodeList("/devon/framework/front/navigation");
			int size = nodes.getLength();

			for (int idx = 0; idx < size; idx++)
			{
				Node current = (Node) nodes.item(idx);
				// Navigation nodes without a name attribute are skipped.
				Node specnode = current.getAttributes().getNamedItem("name");

				if (specnode != null)
				{
					String spec = specnode.getNodeValue();
					parseSpec(spec, tmpNavigation, tmpGlobal, tmpUriTemplate);
				}
			}

			tmpMap.put("devon.navigation.map", tmpNavigation);
			tmpMap.put("devon.global.map", tmpGlobal);
			tmpMap.put("devon.uriTemplate.map", tmpUriTemplate);

			return tmpMap;
		}
		catch (DevonException e)
		{
			LLog.devon.write(LLogUtils.toDefaultLogForm(this.getClass().getName(), "parseNavigationMapList()", LLogUtils.getBundleMessage("FRM_NAV_004")));
			e.printStackTrace(LLog.devon);
		}

		return tmpMap;
	}

	/**
	 * All three maps are filled in place, so one set of maps can collect several specs; globals
	 * are keyed by spec, so different specs never collide.
	 */
	private void parseSpec(String spec, Map<String, LActionMap> tmpNavigation, Map<String, LActionModel> tmpGlobal, Map<String, LUriTemplateMap> tmpUriTemplate) throws DevonException
	{
		if (!isRestType(spec))
		{
			LConfiguration conf = LConfiguration.getInstance();
			String directory = conf.get("/devon/framework/front/navigation" + "<" + spec + ">/directory");
			File folder = new File(directory);

			if (folder == null || !folder.isDirectory())
			{
				// A missing or non-directory folder adds nothing for the spec and raises no error.
				return;
			}

			List<File> files = LFileUtil.listFiles(folder, new LExtensionFileFilter("xml"), true);

			Iterator<File> iterator = files.iterator();
			LActionMap specmap;
			File file;
			String oldGlobalPath = "";

			while (iterator.hasNext())
			{
				file = iterator.next();
				specmap = parseFile(spec, file);
				specmap.setFilePath(file.getPath());
				tmpNavigation.put(getMapName(spec, file), specmap);

				if (specmap.isGlobal())
				{
					// A second global file within the same spec fails with FRM_NAV_019, naming
					// both this file and the earlier one held in oldGlobalPath.
					if (tmpGlobal.containsKey(spec))
					{
						devon.core.exception.LExceptionPitcher.throwDevonException("FRM_NAV_019", new String[] { spec, file.getPath(), oldGlobalPath }, this.getClass(), "loadAll()");
					}
					tmpGlobal.put(spec, specmap.get("devon_global"));
					oldGlobalPath = file.getPath();
				}
			}
		}
		else
		{
			List<Object> result = parseRestSpec(spec);

			LActionMap actionMap = (LActionMap) result.get(0);
			tmpUriTemplate.put(spec, (LUriTemplateMap) result.get(1));

			// The global action is taken out of the REST action map and stored separately, so the
			// map under the spec holds only regular actions.
			tmpGlobal.put(spec, actionMap.remove("devon_global"));
			tmpNavigation.put(spec, actionMap);
		}
	}

	/***************************************************************************
	 * 네비게이션파일을 파싱하여 [LActionMap]을 생성한다.
	 * 
	 * @param spec
	 *            전방업무(폴더)구분명
	 * @param file
	 *            대상 네비게이션파일
	 * @return 파싱된 [LActionMap]
	 **************************************************************************/
	private LActionMap parseFile(String spec, File file) throws DevonException
	{
		LActionMap actionMap = null;

		try
		{
			SAXParserFactory factory = SAXParserFactory.newInstance();
			SAXParser saxParser = factory.newSAXParser();

			String saxHandlerClass = LConfiguration.getInstance().get("/devon/framework/front/saxhandler/class");
			// A new handler is built for each file, with spec as its only constructor argument,
			// from the class named in the configuration.
			LAbstractNavigationSaxHandler navigationSaxhandler = (LAbstractNavigationSaxHandler) LClassUtils.getInstance(saxHandlerClass, new Class[]
			{ String.class }, new Object[]
			{ spec }, LAbstractNavigationSaxHandler.class);

			saxParser.parse(file, navigationSaxhandler);
			actionMap = navigationSaxhandler.getMap();
		}
		catch (Exception e)
		{
			// Any failure, from parser setup to handler creation to the parse itself, is reported
			// as FRM_NAV_005 with the file path.
			devon.core.exception.LExceptionPitcher.throwDevonException("FRM_NAV_005", new String[] { file.getPath() }, this.getClass(), "parseSpec(String spec, File file)");
		}

		return actionMap;
	}

	/***************************************************************************
	 * rest xml 파일을 파싱하여 [LActionMap]과 [LUriTemplateMap]을 생성한다.
	 * 
	 * @param spec
	 *            전방업무(폴더)구분명
	 * @return List<Object>
	 **************************************************************************/
	private List<Object> parseRestSpec(String spec) throws DevonException
	{
		// The list is positional: index 0 holds the action map and index 1 the URI template map,
		// which is how parseSpec reads it.
		List<Object> result = new ArrayList<Object>();
		LActionMap actionMap = new LActionMap();
		LUriTemplateMap uriTemplateMap = new LUriTemplateMap();

		LConfiguration conf = LConfiguration.getInstance();
		String directory = conf.get("/devon/framework/front/navigation" + "<" + spec + ">/directory");

		File folder = new File(directory);
		List<File> files = LFileUtil.listFiles(folder, new LExtensionFileFilter("xml"), true);

		Iterator<File> i = files.iterator();
		// Kept outside the try so an error message can name the file being parsed; "Null File"
		// means the failure came before the first file.
		File file = null;
		try
		{

			SAXParserFactory factory = SAXParserFactory.newInstance();
			SAXParser saxParser = factory.newSAXParser();

			String saxHandlerClass = LConfiguration.getInstance().get("/devon/framework/front/saxhandler/class<rest>");
			LAbstractRestNavigationSaxHandler navigationSaxhandler = (LAbstractRestNavigationSaxHandler) LClassUtils.getInstance(saxHandlerClass, new Class[]
			{ String.class }, new Object[]
			{ spec }, LAbstractNavigationSaxHandler.class);

			// One handler receives every file in turn, so its maps gather the entries of all files
			// and are read once after the loop.
			while (i.hasNext())
			{

				file = i.next();

				saxParser.parse(file, navigationSaxhandler);
			}

			actionMap = navigationSaxhandler.getMap();
			uriTemplateMap = navigationSaxhandler.getUriMap();

		}
		catch (DevonException e)
		{
			// A DevonException passes through unchanged instead of being wrapped as FRM_NAV_005.
			throw e;
		}
		catch (Exception e)
		{
			if (file != null)
			{
				devon.core.exception.LExceptionPitcher.throwDevonException("FRM_NAV_005", new String[] { file.getPath() }, this.getClass(), "parseSpec(String spec)", e);
			}
			else
			{
				devon.core.exception.LExceptionPitcher.throwDevonException("FRM_NAV_005", new String[] { "Null File" }, this.getClass(), "parseSpec(String spec)", e);
			}
		}

		result.add(actionMap);
		result.add(uriTemplateMap);

		return result;
	}

	/***************************************************************************
	 * 주어진 spec과 파일을 근거로 하여 [LActionMap]의 맵이름을 생성한다. 결국 같은 전방업무(폴더)구분명일지라도 파일이 다르다면 각자의
	 * [LActionMap]을 가진다.
	 * 
	 * @param spec
	 *            전방업무(폴더)구분명
	 * @param file
	 *            네비게이션파일
	 * @return String 맵이름. 여기서는 '전방업무(폴더)구분명+디렉토리 기준 파일경로(.xml 제외)'형식
	 **************************************************************************/
	private String getMapName(String spec, File file) throws DevonException
	{

		// Backslashes become "/" so that names match the spec + "/" prefix test in
		// refresh(String).
		String fileName = LStringConverter.replace(file.getPath(), "\\", "/");
		LConfiguration conf = LConfiguration.getInstance();
		String directory = conf.get("/devon/framework/front/navigation" + "<" + spec + ">/directory");

		// Example: spec "biz", directory "/app/nav/biz" and file "/app/nav/biz/sub/order.xml" give
		// "/sub/order.xml", then "/sub/order" with ".xml" deleted, so the result is
		// "biz/sub/order".
		String result = spec + LStringConverter.delete(fileName.substring(directory.length()), ".xml");

		return result;
	}

	protected Object generateKey(String spec)
			throws DevonException
	{
		return null;
	}

	/***************************************************************************
	 * xml 설정파일을 파싱하여 인터셉터 스택정보를 생성, 반환한다.
	 * 
	 * @return Map<String, LInterceptorStackModel>
	 **************************************************************************/

	private Map<String, LInterceptorStackModel> parseInterceptorStack() throws DevonException
	{

		// Paths are read from the user document through XPath. Each interceptor-stack element
		// becomes one model under its name; a later stack with the same name overwrites an earlier
		// one.
		final String ATTR_INTERCEPTOR_STACK = "/devon/framework/front/interceptors/interceptor-stack";
		final String ATTR_INTERCEPTOR_REF = "interceptor-ref";
		final String ATTR_PARAM = "param";
		final String ATTR_NAME = "name";

		// 결과 Map객체 생성
		Map<String, LInterceptorStackModel> map = new HashMap<String, LInterceptorStackModel>();

		// 설정 doc 획득
		LConfiguration conf = LConfiguration.getInstance();
		Document dom = conf.getUserDoc();

		// interceptor-stack 리스트 획득
		NodeList stacks = null;

		try
		{
			stacks = LXPathUtils.evalToNodeList(dom, ATTR_INTERCEPTOR_STACK);

			if (stacks != null)
			{

				LInterceptorStackModel stackModel;
				NodeList refs, params;
				Node ref, param, stack;
				String stackName, refName, paramName, paramValue;

				for (int i = 0; i < stacks.getLength(); i++)
				{

					stack = stacks.item(i);
					stackName = stack.getAttributes().getNamedItem(ATTR_NAME).getNodeValue();

					stackModel = new LInterceptorStackModel(stackName);

					refs = stack.getChildNodes();

					// Counts only interceptor-ref children, so parameters go to the ref just added
					// even when text nodes lie between elements; refs at child positions 1 and 3
					// get indexes 0 and 1.
					int index = 0;
					for (int j = 0; j < refs.getLength(); j++)
					{

						ref = refs.item(j);

						if (ATTR_INTERCEPTOR_REF.equals(ref.getNodeName()))
						{

							refName = ref.getAttributes().getNamedItem(ATTR_NAME).getNodeValue();
							stackModel.addInterceptorRef(refName);

							params = ref.getChildNodes();

							for (int k = 0; k < params.getLength(); k++)
							{

								param = params.item(k);

								if (ATTR_PARAM.equals(param.getNodeName()))
								{

									paramName = param.getAttributes().getNamedItem(ATTR_NAME).getNodeValue();
									// The parameter value is the text of the param element's first
									// child.
									paramValue = param.getFirstChild().getNodeValue();

									stackModel.addInterceptorRefParam(index, paramName, paramValue);

								}

							}

							index++;

						}

					}

					map.put(stackName, stackModel);
				}
				return map;
			}
		}
		catch (Exception e)
		{
			// Any error, including a missing name attribute, becomes FRM_NAV_014.
			devon.core.exception.LExceptionPitcher.throwDevonException("FRM_NAV_014", this.getClass(), "parseInterceptorStack()", e);
		}
		return map;
	}
	
	/**
	 * Subclasses may override this to change the key load uses for a single file; by default it
	 * matches getMapName.
	 */
	protected Object generateKey(String spec, File file) throws DevonException
	{
		return getMapName(spec,file);
	}

	/**
	 * Only REST specs get entries in uriTemplate, so an ordinary spec or unloaded maps both give
	 * FRM_NAV_039.
	 */
	protected LUriTemplateMap getUriTemplateMap(String spec) throws DevonException
	{
		if (uriTemplate == null)
		{
			devon.core.exception.LExceptionPitcher.throwDevonException("FRM_NAV_039", new String[] { spec, spec }, this.getClass(), "getUriTemplateMap(String spec)");
		}

		LUriTemplateMap uriTemplateMap = uriTemplate.get(spec);

		if (uriTemplateMap == null)
		{
			devon.core.exception.LExceptionPitcher.throwDevonException("FRM_NAV_039", new String[] { spec, spec }, this.getClass(), "getUriTemplateMap(String spec)");
		}

		return uriTemplateMap;
	}

}
