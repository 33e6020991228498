/*
 * Base for HTTP parameter sets that subclasses collect by name into a shared map.
 */
package raltevan.service.httpclient.httpparams;

import java.util.HashMap;
import java.util.Map;

public abstract class LAbstractHttpParams {

    protected Map<String, Object> httpParamMap = new HashMap<String, Object>();

    public LAbstractHttpParams() {
    }

    public abstract Map<String, Object> getHttpParamMap();
}
