/*
 * Innermost log piece, which starts the text from the service result. getLog appends the result's
 * own toString and, when the result method is 'deny', a message line from
 * LServiceControl.getMessage. If fetching the message fails with DevonException, the failure goes
 * to the devon log under FRM_CTR_028 and the line is left out.
 */
package raltevan.service.servicecontrol.log.type;

import devon.core.exception.DevonException;
import devon.core.log.LLog;
import devon.core.log.LLogUtils;

import raltevan.service.servicecontrol.LServiceControl;
import raltevan.service.servicecontrol.model.result.LServiceResult;

/**
 * Log 시작, log의 base템플릿 
 *   - serviceResult로 부터 최초 정보 얻음.  
 * <pre>
 * [사용법]
 *   - getLog()만 불러서 결과를 얻는다.          
 * </pre>
 */
public class LServiceControlMainLog extends LAbstractServiceControlLog
{
	private final String serviceId;
	private final StringBuffer strBuffer = new StringBuffer();  

  public LServiceControlMainLog(LServiceResult result)
  {
  	this.serviceResult =  result;
  	this.serviceId = serviceResult.getServiceId();
	}
	
	/**
	 * strBuffer is kept between calls, so calling getLog twice repeats the text.
	 */
	public String getLog()
	{
	   setCauseFormat();
	   if(serviceResult.getResultMethod().equals("deny"))
	   {
         setMessage();	     
	   } 
	   return strBuffer.toString();
	}
	
  private void setCauseFormat(){
  	strBuffer.append(serviceResult.toString());
  }
  
  private void setMessage(){
  	try{
   	   strBuffer.append("- message : ").append(LServiceControl.getInstance().getMessage(serviceId, serviceResult)).append("\n");
    }
    catch(DevonException e) 
    {    	
    	LLog.devon.write(LLogUtils.toDefaultLogForm(this.getClass().getName(), "setMessage()", LLogUtils.getBundleMessage("FRM_CTR_028") + " : " + e));
    } 
  }	
}
