package raltevan.persistent.autodao.interceptor;

import devon.core.collection.LDataProtocol;
import devon.core.exception.DevonException;

import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * The tests' auto-DAO interceptor: records each call as "pre:SQL" / "post:SQL" and, before the
 * statement, sets the session variable @devon_p25_user on the DAO's connection.
 */
public class LRecordingDaoInterceptor implements LAutoDaoInterceptorIF {

	public static final List<String> EVENTS = new ArrayList<String>();

	@Override
	public void preProcess(Connection conn, String specName, String logicalName, LDataProtocol inParam) throws DevonException {
		EVENTS.add("pre:" + logicalName);
		try (Statement stmt = conn.createStatement()) {
			stmt.execute("SET @devon_p25_user = 'kim'");
		} catch (Exception e) {
			throw new DevonException("TEST", e.toString(), e);
		}
	}

	@Override
	public void postProcess(Connection conn, String specName, String logicalName, LDataProtocol outParam) throws DevonException {
		EVENTS.add("post:" + logicalName);
	}

	/** a second interceptor of a datasource: records its calls under "second" */
	public static class Second implements LAutoDaoInterceptorIF {

		@Override
		public void preProcess(Connection conn, String specName, String logicalName, LDataProtocol inParam) {
			EVENTS.add("second-pre");
		}

		@Override
		public void postProcess(Connection conn, String specName, String logicalName, LDataProtocol outParam) {
			EVENTS.add("second-post");
		}
	}

	/** an interceptor whose preProcess fails */
	public static class Failing implements LAutoDaoInterceptorIF {

		@Override
		public void preProcess(Connection conn, String specName, String logicalName, LDataProtocol inParam) throws DevonException {
			throw new DevonException("TEST", "refused");
		}

		@Override
		public void postProcess(Connection conn, String specName, String logicalName, LDataProtocol outParam) {
			EVENTS.add("failing-post");
		}
	}
}
