/*
 * Refreshes the query map held by LQueryDynamicFactory in two phases per spec, with status kept by
 * LAbstractRefresher. prepare and prepareAll load entries from the factory into tempDataMap
 * without touching live data; confirm merges a spec's prepared entries into the factory's map,
 * while confirmAll replaces that map with what is stored under "default". display and displayAll
 * read the live map after a status check. A failed prepare sets the status to STANDBY and a failed
 * confirm sets it to PREPARED.
 */
package raltevan.persistent.query;

import devon.core.collection.LMultiData;
import devon.core.exception.DevonException;
import devon.core.exception.LExceptionPitcher;
import devon.core.refresh.LAbstractRefresher;
import devon.core.util.LNullUtils;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class LQueryRefresher extends LAbstractRefresher
{
    private LQueryRefresher(){}
    
    private static LQueryRefresher refresher = new LQueryRefresher();
    
    public static LQueryRefresher getInstance()
    {
        return refresher;
    }

    public int prepare(String spec, Object[] args) throws DevonException
    {
        if (LNullUtils.isNone(spec)) spec = "default";

        prepareStart(spec);
        
        int size = 0;
        
        try
        {
            String key = null;
            String repositoryPath = null;
            boolean isKey = false;
            boolean isAll = false;
            if(args != null && args.length == 1)
            {
                if (((String)args[0]).startsWith("path://"))
                {
                    repositoryPath = (String) args[0];
                }
                else
                {
                    key = (String) args[0];
                    isKey = true;
                }
            }
            else if (args == null || args.length == 0)
            {
                isAll = true;
            }
            else
            {
                LExceptionPitcher.throwDevonException("FRM_QRY_027", new String[] { "0(or null) or 1" }, this.getClass(),
                        "prepare(String spec, Object[] args)");
            }
            
            Map localMap = null;
            if (isAll)
            {
                localMap = (LinkedHashMap) LQueryDynamicFactory.getInstance().loadAll();
            }
            else if (isKey)
            {
                localMap = (LinkedHashMap) LQueryDynamicFactory.getInstance().load(spec, new Object[] {key});
            }
            else
            {
                localMap = (LinkedHashMap) LQueryDynamicFactory.getInstance().load(spec, new Object[] {repositoryPath});
            }
            
            // Held here until confirm; the live map stays untouched until then.
            tempDataMap.put(spec, localMap);
            size = localMap.size();

            prepareEnd(spec);
        }
        catch(DevonException e)
        {
            statusMap.put(spec, "STANDBY");
            throw e;
        }
        catch(Exception e)
        {
            statusMap.put(spec, "STANDBY");
            LExceptionPitcher.throwDevonException("FRM_QRY_032", this.getClass(), "prepare(String spec, Object[] args)", e);
        }

        return size;
    }
    
    /**
     * Stores everything under "default", the same slot prepare uses for spec "default", which
     * confirmAll later reads; failures record status under the key "all".
     */
    public int prepareAll() throws DevonException
    {
        prepareAllStart();

        int size = 0;
        
        try
        {
            Map localMap = (LinkedHashMap) LQueryDynamicFactory.getInstance().loadAll();
            tempDataMap.put("default", localMap);

            prepareAllEnd();
            size = localMap.size();
        }
        catch(DevonException e)
        {
            statusMap.put("all", "STANDBY");
            throw e;
        }
        catch(Exception e)
        {
            statusMap.put("all", "STANDBY");
            LExceptionPitcher.throwDevonException("FRM_QRY_032", this.getClass(), "prepareAll()", e);
        }
            
        return size;
    }
    
    public int confirm(String spec) throws DevonException 
    {
        if (LNullUtils.isNone(spec)) spec = "default";

        confirmStart(spec);
        
        int size = 0;
        
        try
        {
            // If tempDataMap holds nothing for spec, putAll below throws and the catch reports
            // FRM_QRY_033.
            Map tempData = (LinkedHashMap) tempDataMap.get(spec);
            Map newMap = new LinkedHashMap();
            // Live entries are copied first and prepared ones second, so a prepared key replaces
            // the live value and keys absent from the prepared set survive; the new map is swapped
            // in whole while the factory instance is locked.
            synchronized (LQueryDynamicFactory.getInstance())
            {
                newMap.putAll(LQueryDynamicFactory.getInstance().getMap());
                newMap.putAll(tempData);
                LQueryDynamicFactory.getInstance().setMap(newMap);
            }

            confirmEnd(spec);
            size = tempData.size();
        }
        catch(Exception e)
        {
            statusMap.put(spec, "PREPARED");
            LExceptionPitcher.throwDevonException("FRM_QRY_033", this.getClass(), "confirm(String spec)", e);
        }
        
        return size;
    }
    
    /**
     * Unlike confirm, the prepared map replaces the live one outright, so queries missing from it
     * disappear, and no lock on the factory is taken.
     */
    public int confirmAll() throws DevonException
    {
        confirmAllStart();
        
        int size = 0;
        
        try
        {
            Map tempData = (LinkedHashMap) tempDataMap.get("default");
            LQueryDynamicFactory.getInstance().setMap(tempData);

            confirmAllEnd();
            size = tempData.size();
        }
        catch(Exception e)
        {
            statusMap.put("all", "PREPARED");
            LExceptionPitcher.throwDevonException("FRM_QRY_033", this.getClass(), "confirmAll()", e);
        }
        
        return size;
    }
    
    /**
     * With one argument, returns that key and its value from the live map, or an empty result when
     * the key is absent; spec only chooses which status is checked, since every spec shares one
     * map. No arguments delegate to displayAll.
     */
    public LMultiData display(String spec, Object[] args)
            throws DevonException
    {
        if (LNullUtils.isNone(spec))
            spec = "default";

        String key = null;
        if (args != null && args.length == 1)
        {
            key = (String) args[0];
        }
        else if (args == null || args.length == 0)
        {
            return displayAll();
        }
        else
        {
            LExceptionPitcher.throwDevonException("FRM_QRY_027", new String[] { "0(or null) or 1" }, this.getClass(),
                    "display(String spec, Object[] args)");
        }

        checkStatus(spec, "CONFIRM");

        Map data = LQueryDynamicFactory.getInstance().getMap();

        LMultiData mdata = new LMultiData();
        Object value = data.get(key);
        if(value != null)
        {
            mdata.add("key", key);
            mdata.add("value", value);
        }

        return mdata;
    }
    
    /**
     * Adds each live entry's key under "key" and its value under "value", in the map's iteration
     * order.
     */
    public LMultiData displayAll() throws DevonException
    {
        checkStatus("CONFIRM");
        
        Map data = LQueryDynamicFactory.getInstance().getMap();
        
        LMultiData mdata = new LMultiData();
        Set keySet = data.keySet();
        Iterator ir = keySet.iterator();
        while(ir.hasNext())
        {
            Object key = ir.next();
            mdata.add("key", key);
            mdata.add("value", data.get(key));
        }
        
        return mdata;
    }
}
