/*
 * Declares the callbacks that LAutoDaoInterceptorManager builds from configuration and groups by
 * datasource name; each receives a connection, spec name, logical name and a parameter object.
 */
package raltevan.persistent.autodao.interceptor;

import devon.core.collection.LDataProtocol;
import devon.core.exception.DevonException;

import java.sql.Connection;

public interface LAutoDaoInterceptorIF
{
	public void preProcess(Connection conn, String specName, String logicalName
			, LDataProtocol inParam) throws DevonException;
	
	public void postProcess(Connection conn, String specName, String logicalName
			, LDataProtocol outParam) throws DevonException;
}
