package raltevan.service.servicecontrol.condition.concurrency;

import devon.core.config.LConfiguration;
import devon.core.exception.DevonException;

/**
 * 환경파일 정보 반환 클래스
 * 
 */
public class LConcurrencyConfig {

	/**
	 * 지정된 condition ref name 에 맞는 datasource ref 정보를 반환한다.
	 * <p>
	 * 	<b>환경설정 파일내용의 예</b>
	 * <pre>
	 *	&lt;conditions&gt;
	 *		&lt;condition&gt;
	 *			&lt;condition-name&gt;concurrency&lt;/condition-name&gt;
	 *			&lt;class&gt;raltevan.service.servicecontrol.condition.concurrency.LConcurrencyCondition&lt;/class&gt;
	 *			&lt;param-name&gt;FRM_SERVICE_INFO4&lt;/param-name&gt;
	 *			&lt;datasource-ref&gt;default_ds&lt;/datasource-ref&gt;
	 *			&lt;managed-type&gt;raltevan.service.servicecontrol.condition.concurrency.type.LMemoryType&lt;/managed-type&gt;
	 *		&lt;/condition&gt;
	 *	&lt;/conditions&gt;
	 * </pre>
	 * @param conditionRefName condition ref name
	 * @return datasource name
	 */
	public static String getDatasourceRef(String conditionRefName) {

		String datasource = null;
		try {
			// For ref name "concurrency" the path is
			// "/devon/service-control/conditions/condition<concurrency>/datasource-ref".
			datasource = LConfiguration.getInstance().get("/devon/service-control/conditions/condition<" + conditionRefName + ">/datasource-ref");
		}
		catch (DevonException e) {
			
			// A missing entry or configuration failure yields null instead of an exception.
			// LDBType passes that null straight to getConnection.
			return null;	//여기서는 예외처리 하지 않는다.
		}
		return datasource;
	}
	
	/**
	 * 지정된 condition ref name 에 맞는 동시호출 제한 select SQL 문을 반환한다.
	 * <p>
	 * 	<b>환경설정 파일내용의 예</b>
	 * <pre>
	 *	&lt;conditions&gt;
	 *		&lt;condition&gt;
	 *			&lt;condition-name&gt;concurrency&lt;/condition-name&gt;
	 *			&lt;class&gt;raltevan.service.servicecontrol.condition.concurrency.LConcurrencyCondition&lt;/class&gt;
	 *			&lt;param-name&gt;FRM_SERVICE_INFO4&lt;/param-name&gt;
	 *			&lt;datasource-ref&gt;default_ds&lt;/datasource-ref&gt;
	 *			&lt;select-sql&gt;SELECT CURRENT_VALUE FROM FRM_SERVICE_INFO4 WHERE SERVICE_ID=?&lt;/select-sql&gt;
	 *		&lt;/condition&gt;
	 *	&lt;/conditions&gt;
	 * </pre>
	 * @param conditionRefName condition ref name
	 * @return select sql
	 */
	public static String getSelectSql(String conditionRefName) {

		String selectSql = null;
		try {
			// select-sql must have exactly one placeholder, bound to the service id, and must
			// return the current count in its first column.
			selectSql = LConfiguration.getInstance().get("/devon/service-control/conditions/condition<" + conditionRefName + ">/select-sql");
		}
		catch (DevonException e) {
			
			// Same null-on-failure rule as getDatasourceRef.
			return null;	//여기서는 예외처리 하지 않는다.
		}
		return selectSql;
	}
	
	/**
	 * 지정된 condition ref name 에 맞는 동시호출 제한 insert SQL 문을 반환한다. 
	 * <p>
	 * 	<b>환경설정 파일내용의 예</b>
	 * <pre>
	 *	&lt;conditions&gt;
	 *		&lt;condition&gt;
	 *			&lt;condition-name&gt;concurrency&lt;/condition-name&gt;
	 *			&lt;class&gt;raltevan.service.servicecontrol.condition.concurrency.LConcurrencyCondition&lt;/class&gt;
	 *			&lt;param-name&gt;FRM_SERVICE_INFO4&lt;/param-name&gt;
	 *			&lt;datasource-ref&gt;default_ds&lt;/datasource-ref&gt;
	 *			&lt;insert-sql&gt;INSERT INTO FRM_SERVICE_INFO4(SERVICE_ID,START_DATETIME,CURRENT_VALUE,UPDATE_DATETIME) VALUES(?,SYSDATE,1,SYSDATE)&lt;/insert-sql&gt;
	 *		&lt;/condition&gt;
	 *	&lt;/conditions&gt;
	 * </pre>
	 * @param conditionRefName condition ref name 
	 * @return insert sql
	 */
	public static String getInsertSql(String conditionRefName) {

		String insertSql = null;
		try {
			// insert-sql also binds only the service id. The row it creates must start at count 1,
			// since LDBType assumes that value right after inserting.
			insertSql = LConfiguration.getInstance().get("/devon/service-control/conditions/condition<" + conditionRefName + ">/insert-sql");
		}
		catch (DevonException e) {
			
			// Same null-on-failure rule as getDatasourceRef.
			return null;	//여기서는 예외처리 하지 않는다.
		}
		return insertSql;
	}

	/**
	 * 지정된 condition ref name 에 맞는 동시호출 제한 increase SQL 문을 반환한다. 
	 * <p>
	 * 	<b>환경설정 파일내용의 예</b>
	 * <pre>
	 *	&lt;conditions&gt;
	 *		&lt;condition&gt;
	 *			&lt;condition-name&gt;concurrency&lt;/condition-name&gt;
	 *			&lt;class&gt;raltevan.service.servicecontrol.condition.concurrency.LConcurrencyCondition&lt;/class&gt;
	 *			&lt;param-name&gt;FRM_SERVICE_INFO4&lt;/param-name&gt;
	 *			&lt;datasource-ref&gt;default_ds&lt;/datasource-ref&gt;
	 *			&lt;increase-sql&gt;UPDATE FRM_SERVICE_INFO4 SET CURRENT_VALUE=CURRENT_VALUE+1, UPDATE_DATETIME=SYSDATE WHERE SERVICE_ID=?&lt;/increase-sql&gt;
	 *		&lt;/condition&gt;
	 *	&lt;/conditions&gt;
	 * </pre>
	 * @param conditionRefName condition ref name 
	 * @return increase sql
	 */
	public static String getIncreaseSql(String conditionRefName) {

		String increaseSql = null;
		try {
			// increase-sql must add exactly 1 for the service id. LDBType adds 1 to its local copy
			// instead of reading the row again.
			increaseSql = LConfiguration.getInstance().get("/devon/service-control/conditions/condition<" + conditionRefName + ">/increase-sql");
		}
		catch (DevonException e) {
			
			// Same null-on-failure rule as getDatasourceRef.
			return null;	//여기서는 예외처리 하지 않는다.
		}
		return increaseSql;
	}
	
	/**
	 * 지정된 condition ref name 에 맞는 동시호출 제한 decrease SQL 문을 반환한다. 
	 * <p>
	 * 	<b>환경설정 파일내용의 예</b>
	 * <pre>
	 *	&lt;conditions&gt;
	 *		&lt;condition&gt;
	 *			&lt;condition-name&gt;concurrency&lt;/condition-name&gt;
	 *			&lt;class&gt;raltevan.service.servicecontrol.condition.concurrency.LConcurrencyCondition&lt;/class&gt;
	 *			&lt;param-name&gt;FRM_SERVICE_INFO4&lt;/param-name&gt;
	 *			&lt;datasource-ref&gt;default_ds&lt;/datasource-ref&gt;
	 *			&lt;decrease-sql&gt;UPDATE FRM_SERVICE_INFO4 SET CURRENT_VALUE=CURRENT_VALUE-1, UPDATE_DATETIME=SYSDATE WHERE SERVICE_ID=?&lt;/decrease-sql&gt;
	 *		&lt;/condition&gt;
	 *	&lt;/conditions&gt;
	 * </pre>
	 * @param conditionRefName condition ref name 
	 * @return decrease sql
	 */	
	public static String getDecreaseSql(String conditionRefName) {

		String decreaseSql = null;
		try {
			// decrease-sql binds only the service id and should subtract 1, mirroring
			// increase-sql.
			decreaseSql = LConfiguration.getInstance().get("/devon/service-control/conditions/condition<" + conditionRefName + ">/decrease-sql");
		}
		catch (DevonException e) {
			
			// Same null-on-failure rule as getDatasourceRef.
			return null;	//여기서는 예외처리 하지 않는다.
		}
		return decreaseSql;
	}
	
	/**
	 * 지정된 condition ref name 에 맞는 managed type 클래스를 반환한다. 
	 * <p>
	 * 	<b>환경설정 파일내용의 예</b>
	 * <pre>
	 *	&lt;conditions&gt;
	 *		&lt;condition&gt;
	 *			&lt;condition-name&gt;concurrency&lt;/condition-name&gt;
	 *			&lt;class&gt;raltevan.service.servicecontrol.condition.concurrency.LConcurrencyCondition&lt;/class&gt;
	 *			&lt;param-name&gt;FRM_SERVICE_INFO4&lt;/param-name&gt;
	 *			&lt;datasource-ref&gt;default_ds&lt;/datasource-ref&gt;
	 *			&lt;managed-type&gt;raltevan.service.servicecontrol.condition.concurrency.type.LMemoryType&lt;/managed-type&gt;
	 *		&lt;/condition&gt;
	 *	&lt;/conditions&gt;
	 * </pre>
	 * @param conditionRefName condition ref name 
	 * @return managed type 클래스명
	 */
	public static String getManagedType(String conditionRefName) {

		String managedType = null;
		try {
			// managed-type holds a fully qualified class name implementing LManagedTypeIF.
			// LConcurrencyManager creates it once and keeps it.
			managedType = LConfiguration.getInstance().get("/devon/service-control/conditions/condition<" + conditionRefName + ">/managed-type");
		}
		catch (DevonException e) {
			
			// A null here is passed on to LClassUtils.getInstance by LConcurrencyManager.
			return null;	//여기서는 예외처리 하지 않는다.
		}
		return managedType;
	}
}
