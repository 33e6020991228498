/*
 * Base for HTTP client holders: the constructor builds the client through the subclass hook, and
 * release shuts down its connection manager.
 */
package raltevan.service.httpclient.client;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.params.HttpParams;

public abstract class LAbstractHttpClientWrapper {

    protected HttpClient httpClient = null;

    public LAbstractHttpClientWrapper(ClientConnectionManager ccm, HttpParams httpParams) {
        // This runs before subclass constructors finish, so implementations must not depend on
        // their own field initializers.
        createHttpClient(ccm, httpParams);
    }

    protected abstract void createHttpClient(ClientConnectionManager ccm,
            HttpParams httpParams);

    public HttpClient getHttpClient() {
        return httpClient;
    }

    public void releaseHttpClient() {
        httpClient.getConnectionManager().shutdown();
    }
}
