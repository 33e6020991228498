/*
 * Supplies a DefaultHttpClient built from the given connection manager and parameters as the
 * wrapped client.
 */
package raltevan.service.httpclient.client;

import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;

public class LDefaultHttpClientWrapper extends LAbstractHttpClientWrapper {

    public LDefaultHttpClientWrapper(ClientConnectionManager ccm, HttpParams httpParams) {
        super(ccm, httpParams);
    }

    @Override
    protected void createHttpClient(ClientConnectionManager ccm, HttpParams httpParams) {
        // Fills the inherited field that getHttpClient and releaseHttpClient read.
        httpClient = new DefaultHttpClient(ccm, httpParams);
    }

}
