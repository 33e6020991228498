/*
 * Keeps a per-datasource list of interceptor objects read from the user configuration document and
 * hands them out by datasource name. The shared instance registers itself as an observer of
 * LConfiguration, so a configuration change empties the map and reloads it. Between changes,
 * getInterceptorList fills the map lazily by rereading the whole document whenever a requested
 * name is missing. Both paths change the same map, so both are synchronized on the instance.
 */
package raltevan.persistent.autodao.interceptor;

import devon.core.config.LConfiguration;
import devon.core.exception.DevonException;
import devon.core.exception.LExceptionPitcher;
import devon.core.log.LLog;
import devon.core.log.LLogUtils;
import devon.core.util.LClassUtils;
import devon.core.util.xml.LXPathUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 인터셉터 관리 <br/>
 */
public class LAutoDaoInterceptorManager
        implements Observer {

    private static final LAutoDaoInterceptorManager instance = new LAutoDaoInterceptorManager();
    /**
     * Keyed by a datasource element's name attribute; only datasources with at least one
     * interceptor get an entry, and each list keeps document order.
     */
    private Map<String, ArrayList<LAutoDaoInterceptorIF>> interceptorMap = new HashMap<String, ArrayList<LAutoDaoInterceptorIF>>();


    /**
     * constructor
     */

    public LAutoDaoInterceptorManager() {
        initialize();
    }

    /**
     * 초기화 작업을 한다.
     */
    private void initialize() {
        try {
            LConfiguration conf = LConfiguration.getInstance();
            // Registering here is what lets update and refresh run later; if LConfiguration cannot
            // be obtained the failure is only logged, and the map is then filled only by lookups.
            conf.addObserver(this);
        } catch (DevonException de) {
            LLog.devon.write(LLogUtils.toDefaultLogForm(this.getClass().getName(), "initialize()", LLogUtils.getBundleMessage("FRM_ADI_001") + " : " + de));
        }
    } // end initialize

    /**
     * 싱글톤 구현.
     */
    public static LAutoDaoInterceptorManager getInstance() {
        return instance;
    } // end getInstance

    /**
     * 설정파일이 변경하였을 경우 이를 인지하고, 설정 파일을 다시 읽음.
     */
    @Override
    public void update(Observable obs, Object arg) {
        refresh();
    } // end update

    /**
     * 설정파일을 다시 읽음
     */
    private synchronized void refresh() {
        // The map is cleared before loading, so if loading fails it stays empty until a later
        // lookup reloads it.
        interceptorMap.clear();
        try {
            Map<String, ArrayList<LAutoDaoInterceptorIF>> tempMap = loadInterceptors();

            if (!tempMap.isEmpty()) {
                interceptorMap.putAll(tempMap);
            }
        } catch (DevonException e) {
            LLog.devon.write(LLogUtils.toDefaultLogForm(this.getClass().getName(), "refresh()", LLogUtils.getBundleMessage("FRM_ADI_002")));
            e.printStackTrace(LLog.devon);
        }
    } // end refresh

    /**
     * 설정파일에 있는 인터셉터들을 모두 읽는다.
     */
    private Map<String, ArrayList<LAutoDaoInterceptorIF>> loadInterceptors()
            throws DevonException {
        Map<String, ArrayList<LAutoDaoInterceptorIF>> tempMap = new HashMap<String, ArrayList<LAutoDaoInterceptorIF>>();

        try {
            Document doc = LConfiguration.getInstance().getUserDoc();
            NodeList datasources = LXPathUtils.evalToNodeList(doc
                    , "/devon/framework/persistent/datasources/datasource");

            // Walks each datasource, then its interceptors child, then each interceptor child;
            // other child nodes, such as whitespace text nodes, fail the name checks and are
            // skipped.
            for (int idx = 0; idx < datasources.getLength(); idx++) {
                List<LAutoDaoInterceptorIF> list = new ArrayList<LAutoDaoInterceptorIF>();
                Node datasource = datasources.item(idx);
                NodeList datasourceChildren = datasource.getChildNodes();

                for (int jnx = 0; jnx < datasourceChildren.getLength(); jnx++) {
                    Node children = datasourceChildren.item(jnx);

                    if ("interceptors".equals(children.getNodeName())) {
                        NodeList autodaoInterceptor = children.getChildNodes();

                        for (int knx = 0; knx < autodaoInterceptor.getLength(); knx++) {
                            Node interceptor = autodaoInterceptor.item(knx);

                            if ("interceptor".equals(interceptor.getNodeName())) {
                                String interceptorName = interceptor.getTextContent();

                                if (interceptorName != null) {
                                    // The text content is used as a class name; LClassUtils builds
                                    // the instance, and the cast throws if it does not implement
                                    // LAutoDaoInterceptorIF, which the catch below passes on under
                                    // FRM_ADI_002.
                                    Object autoDaoInterceptor = LClassUtils.getInstance(interceptorName, Object.class);

                                    list.add((LAutoDaoInterceptorIF) autoDaoInterceptor);
                                }
                            }
                        }
                    }
                }

                if (list.size() > 0) {
                    // Example: a datasource with name="main" and two interceptor children yields
                    // key "main" mapped to two instances; a datasource without a name attribute
                    // makes getNamedItem return null and aborts the whole load.
                    String speName = datasource.getAttributes().getNamedItem("name").getNodeValue();

                    tempMap.put(speName, (ArrayList) list);
                }
            }

            return tempMap;
        } catch (Exception de) {
            LExceptionPitcher.throwDevonException("FRM_ADI_002", LAutoDaoInterceptorManager.class, "loadInterceptors()", de);
        }

        return tempMap;
    } // end loadInterceptors

    /**
     * 해당 DB 스펙 이름의 대하여 사용되는 인터셉터 리스트를 반환한다.
     */
    public synchronized List<LAutoDaoInterceptorIF> getInterceptorList(String spec)
            throws DevonException {
        // A missing key triggers a full reload merged into the map, so a name with no interceptors
        // rereads the document on every call and the method then returns null.
        if (!interceptorMap.containsKey(spec)) {
            Map<String, ArrayList<LAutoDaoInterceptorIF>> tempMap = loadInterceptors();

            if (!tempMap.isEmpty()) {
                interceptorMap.putAll(tempMap);
            }
        }

        List<LAutoDaoInterceptorIF> array = interceptorMap.get(spec);

        return array;
    } // end getInterceptorList
}
