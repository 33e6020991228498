/*
 * Base for factories whose subclasses each build an HttpClient connection manager.
 */
package raltevan.service.httpclient.connectionmanager;

import org.apache.http.conn.ClientConnectionManager;

public abstract class LAbstractClientConnectionManager {

    public LAbstractClientConnectionManager() {

    }

    public abstract ClientConnectionManager createClientConnectionManager();
}
