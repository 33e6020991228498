/*
 * Static helpers for message data: one counts staged entries by the spec's resource type, the
 * other reads the internal key-value map of a PropertyResourceBundle.
 */
package raltevan.service.message;

import devon.core.config.LConfiguration;
import devon.core.exception.DevonException;
import devon.core.exception.LExceptionPitcher;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;
import java.util.Set;

public class LMessageUtil
{
    public static int size(String spec, Object object) throws DevonException
    {
        int size = 0;
        // The resource-type value is matched by substring, with DB checked first. A DB type counts
        // map entries, a File type sums each bundle's keys (parent keys included), and any other
        // or empty type gives 0.
        String className = LConfiguration.getInstance().getString("/devon/framework/message/spec<" + spec + ">/resource-type", "");
        if (className.indexOf("DB") > -1)
        {
            Map map = (HashMap) object;
            size = map.size();
        }
        else if (className.indexOf("File") > -1)
        {
            Map map = (HashMap) object;
            Set keySet = map.keySet();
            for (Iterator ir = keySet.iterator(); ir.hasNext();)
            {
                Object key = ir.next();
                ResourceBundle resourceBundle = (ResourceBundle) map.get(key);
                Set keySet2 = resourceBundle.keySet();
                size = size + keySet2.size();
            }
        }
        return size;
    }

    public static Map getLookupMap(ResourceBundle resourceBundle) throws DevonException
    {
        Map lookup = null;
        try
        {
            // Reads the private lookup field by reflection and returns that map itself, not a
            // copy. A bundle that is not a PropertyResourceBundle, or reflective access refused by
            // the runtime, ends in FRM_MSG_024.
            Field field = PropertyResourceBundle.class.getDeclaredField("lookup");
            resourceBundle.keySet();
            field.setAccessible(true);
            lookup = (Map) field.get(resourceBundle);
            field.setAccessible(false);

        }
        catch (Exception e)
        {
            LExceptionPitcher.throwDevonException("FRM_MSG_024", LMessageUtil.class,
                "getLookupMap(ResourceBundle resourceBundle)", e);
        }
        return lookup;
    }
}
