/*
 * Declares before and after hooks that receive only the JDBC connection.
 */
package raltevan.persistent.connection;

import java.sql.Connection;

public abstract interface LConnectionInterceptorIF {
	public abstract void preProcess(Connection conn);

	public abstract void postProcess(Connection conn);
}
