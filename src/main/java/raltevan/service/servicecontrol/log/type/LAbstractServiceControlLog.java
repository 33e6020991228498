/*
 * Base of the log pieces: holds the service result that getLog renders and returns it so wrappers
 * can reuse it.
 */
package raltevan.service.servicecontrol.log.type;

import raltevan.service.servicecontrol.model.result.LServiceResult;

/**
 * LOG에 필요한 기본 재료
 *   - serviceResult만 얻게된다.
 */
public abstract class LAbstractServiceControlLog
{
	protected LServiceResult serviceResult;	
	public abstract String getLog();

	public LServiceResult getServiceResult() {
		return serviceResult;
	}
}
