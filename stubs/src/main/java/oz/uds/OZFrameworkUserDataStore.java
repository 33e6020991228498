// Stand-in for the OZ Report Server's user data store contract (oz.uds.OZFrameworkUserDataStore;
// proprietary, served by no registry), written from its implementation
// raltevan.bridge.ozx.uds.OzXUdsFramework: the report server creates the store named in its
// configuration, calls init(), getResultSet(params) for each data set of a report (freeResultSet
// when done), insertRow/updateRow/deleteRow for the rows a viewer changed, then commit() or
// rollback(), and close().
package oz.uds;

import java.sql.ResultSet;

public interface OZFrameworkUserDataStore {

	void init() throws OZUserDataStoreException;

	ResultSet getResultSet(String params) throws OZUserDataStoreException;

	void freeResultSet(ResultSet rs);

	void close();

	int insertRow(String params, String[] keyColumns, Object[] keyValues, String charset) throws OZUserDataStoreException;

	int deleteRow(String params, String[] keyColumns, Object[] keyValues, String charset) throws OZUserDataStoreException;

	int updateRow(String params, String[] keyColumns, Object[] keyValues, String[] updateColumns, Object[] updateValues,
			String charset) throws OZUserDataStoreException;

	void commit() throws OZUserDataStoreException;

	void rollback() throws OZUserDataStoreException;
}
