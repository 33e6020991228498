/*
 * Declares before and after hooks that receive a JDBC connection, a command string and parameters.
 */
package raltevan.persistent.connection;

import devon.core.collection.LDataProtocol;

import java.sql.Connection;

public abstract interface LConnectionInterceptorAllParamIF {
	public abstract void preProcess(Connection conn, String cmd,
			LDataProtocol params);

	public abstract void postProcess(Connection conn, String cmd,
			LDataProtocol params);
}
