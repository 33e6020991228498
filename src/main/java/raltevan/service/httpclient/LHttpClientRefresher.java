/*
 * Loads and swaps the HTTP client map held by LHttpClientManager in two steps. Prepare loads a
 * fresh map from the manager into tempDataMap under a spec key ("default" for prepareAll), and
 * confirm installs that staged map as the manager's live map. Each step is wrapped in inherited
 * start/end calls, and on failure the status entry is set back (STANDBY after prepare, PREPARED
 * after confirm). The display methods read the live map after a CONFIRM status check. A confirm
 * therefore reads whatever an earlier prepare staged under the same key.
 */
package raltevan.service.httpclient;

import devon.core.collection.LMultiData;
import devon.core.exception.DevonException;
import devon.core.exception.LExceptionPitcher;
import devon.core.refresh.LAbstractRefresher;
import devon.core.util.LNullUtils;

import raltevan.service.httpclient.client.LAbstractHttpClientWrapper;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class LHttpClientRefresher extends LAbstractRefresher {

    /**
     * Created eagerly when the class loads, so every getInstance call returns this one refresher
     * and its inherited staging and status maps.
     */
    private static final LHttpClientRefresher SINGLETON = new LHttpClientRefresher();

    // --------------------------------------------------------------------------
    // Singleton access
    // --------------------------------------------------------------------------
    public static LHttpClientRefresher getInstance() {
        return SINGLETON;
    }

    // --------------------------------------------------------------------------
    // Refresh operations
    // --------------------------------------------------------------------------
    public int prepareAll() throws DevonException {

        prepareAllStart();

        int size = 0;

        try {
            // The result must be a LinkedHashMap or the cast fails; that ClassCastException is
            // wrapped as FRM_NTW_045 below.
            Map loadedMap = (LinkedHashMap) LHttpClientManager.getInstance().loadAll();
            // Staged under "default" because confirmAll reads that key back.
            tempDataMap.put("default", loadedMap);
            prepareAllEnd();
            size = loadedMap.size();
        } catch (DevonException e) {
            statusMap.put("all", "STANDBY");
            throw e;
        } catch (Exception e) {
            statusMap.put("all", "STANDBY");
            LExceptionPitcher.throwDevonException("FRM_NTW_045", getClass(), "prepareAll()", e);
        }

        return size;
    }

    public int prepare(String spec, Object[] args) throws DevonException {

        if (LNullUtils.isNone(spec)) {
            spec = "default";
        }

        prepareStart(spec);

        int size = 0;

        try {

            // Extra arguments are rejected, reporting the actual count and "0". The throw happens
            // inside the try, so the catch below also resets this spec to STANDBY.
            if (args != null && args.length > 0) {
                LExceptionPitcher.throwDevonException("FRM_NTW_046", new String[] {
                        new StringBuilder(String.valueOf(args.length)).toString(), "0"
                },
                        getClass(), "prepare(String spec, Object[] args)");
            }

            Map loadedMap = null;

            loadedMap = (LinkedHashMap) LHttpClientManager.getInstance().load(spec, args);
            // Keyed by spec so a later confirm(spec) can find this map.
            tempDataMap.put(spec, loadedMap);
            size = loadedMap.size();
            prepareEnd(spec);

        } catch (DevonException e) {
            statusMap.put(spec, "STANDBY");
            throw e;
        } catch (Exception e) {
            statusMap.put(spec, "STANDBY");
            LExceptionPitcher.throwDevonException("FRM_NTW_047", getClass(), "prepare(String spec, Object[] args)", e);
        }
        return size;
    }

    /**
     * Emits one key/value pair per client, in the live map's iteration order, as parallel "key"
     * and "value" columns.
     */
    public LMultiData displayAll() throws DevonException {

        checkStatus("CONFIRM");

        Map httpClientMap = LHttpClientManager.getInstance().getHttpClientMap();
        LMultiData displayData = new LMultiData();
        Set keySet = httpClientMap.keySet();
        Iterator iterator = keySet.iterator();
        Object key;
        LAbstractHttpClientWrapper value;
        while (iterator.hasNext()) {
            key = iterator.next();
            value = (LAbstractHttpClientWrapper) httpClientMap.get(key);
            displayData.add("key", key);
            displayData.add("value", value);
        }

        return displayData;
    }

    public LMultiData display(String spec, Object[] args) throws DevonException {

        if (LNullUtils.isNone(spec)) {
            spec = "default";
        }

        String httpClientSpecName = null;

        // With no arguments the spec is ignored and every client is listed; one argument names a
        // single client; two or more raise FRM_NTW_049.
        if (args == null || args.length == 0) {
            return displayAll();
        } else if (args.length == 1) {
            // The argument must be a String or this cast throws.
            httpClientSpecName = (String) args[0];
        } else {
            LExceptionPitcher.throwDevonException("FRM_NTW_049", getClass(), "display(String spec, Object[] args)");
        }

        checkStatus(spec, "CONFIRM");

        Map httpClientMap = LHttpClientManager.getInstance().getHttpClientMap();
        LAbstractHttpClientWrapper httpClient = (LAbstractHttpClientWrapper) httpClientMap.get(httpClientSpecName);
        LMultiData mdata = new LMultiData();
        // An unknown client name yields an empty result rather than an error.
        if (httpClient != null) {
            mdata.add("key", httpClientSpecName);
            mdata.add("value", httpClient);
        }
        return mdata;
    }

    public int confirmAll() throws DevonException {

        confirmAllStart();

        int size = 0;

        try {
            // Reads the map that prepareAll staged under "default" and replaces the manager's
            // whole client map with it.
            Map tempData = (LinkedHashMap) tempDataMap.get("default");
            LHttpClientManager.getInstance().setHttpClientMap(tempData);
            confirmAllEnd();
            size = tempData.size();
        } catch (Exception e) {
            statusMap.put("all", "PREPARED");
            LExceptionPitcher.throwDevonException("FRM_NTW_048", getClass(), "confirmAll()", e);
        }

        return size;
    }

    public int confirm(String spec) throws DevonException {

        if (LNullUtils.isNone(spec)) {
            spec = "default";
        }

        confirmStart(spec);
        int size = 0;

        try {
            Map tempData = (LinkedHashMap) tempDataMap.get(spec);
            // The spec's staged map replaces the manager's entire client map, not just the entries
            // for this spec.
            LHttpClientManager.getInstance().setHttpClientMap(tempData);
            confirmEnd(spec);
            size = tempData.size();
        } catch (Exception e) {
            statusMap.put(spec, "PREPARED");
            LExceptionPitcher.throwDevonException("FRM_NTW_048", getClass(), "confirm(String spec)", e);
        }

        return size;
    }

}
