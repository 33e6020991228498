/*
 * Base holder for socket options kept as name-to-value pairs, exposed by subclasses through
 * getOptionMap.
 */
package raltevan.service.socket.option;

import java.util.HashMap;
import java.util.Map;

/**
 * 설정을 담을 Bean
 */
public abstract class LAbstractOptionMap {
    protected Map<String, Object> optionMap = new HashMap<String, Object>();

    public abstract Map<String, Object> getOptionMap();
}
