/*
 * Declares before and after hooks that receive the connection, a command string, a statement
 * string and parameters.
 */
package raltevan.persistent.connection;

import devon.core.collection.LDataProtocol;

import java.sql.Connection;

public abstract interface LConnectionParamInterceptorIF {
	public abstract void preProcess(Connection conn, String cmd,
			String statement, LDataProtocol params);

	public abstract void postProcess(Connection conn, String cmd,
			String statement, LDataProtocol params);
}
