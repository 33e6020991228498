package raltevan.service.servicecontrol.log.type;

/**
 * 규칙을 기반으로한 로그 
 *   - scLog를 알고 있어야됨.
 */
public abstract class LAbstractTypeLog extends LAbstractServiceControlLog
{
	protected LAbstractServiceControlLog asc;
	//들여쓰기의 길이.
	protected int indent = 4;
	
	public LAbstractTypeLog(LAbstractServiceControlLog scLog)
	{
		asc = scLog;
	}	
}
