package raltevan.service.httpclient.connectionmanager;

import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.impl.conn.PoolingClientConnectionManager;

/**
 * Gives each HTTP client spec its own connection pool with the HttpClient defaults.
 */
public class LDefaultClientConnectionManager extends LAbstractClientConnectionManager {

    @Override
    public ClientConnectionManager createClientConnectionManager() {
        return new PoolingClientConnectionManager();
    }
}
