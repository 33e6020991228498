/*
 * Writes one service-control result to the allow or deny logger named in the configuration, at the
 * configured level of detail. write picks the logger and, only when that logger is enabled,
 * rereads the level and builds the text by wrapping a main log in detail and history pieces.
 * Static fields carry the logger name and level between the helper calls, and the synchronized
 * write keeps them to one caller at a time.
 */
package raltevan.service.servicecontrol.log;

import devon.core.log.LLog;

import raltevan.service.servicecontrol.LServiceControl;
import raltevan.service.servicecontrol.LServiceControlConfigManager;
import raltevan.service.servicecontrol.log.type.LAbstractServiceControlLog;
import raltevan.service.servicecontrol.log.type.LServiceControlDetailLog;
import raltevan.service.servicecontrol.log.type.LServiceControlHistoryLog;
import raltevan.service.servicecontrol.log.type.LServiceControlMainLog;
import raltevan.service.servicecontrol.model.result.LServiceResult;

/**
 * LServiceControlLog 설정에 따른 logger 설정 및 로그내용 생성담당  
 */
public class LServiceControlLog 
{
	 private static int logLevel = 1;
   //control logger를 기본값으로 갖음.
   private static String loggerName = "control";
   private static LAbstractServiceControlLog scLog;
   
   public static synchronized void write(LServiceResult serviceResult)
   {
   	 setLoggerName(serviceResult.isAllowYn());
   	 if(LLog.getLogger(loggerName).isEnabled())
   	 {
   	   setLogLevel();
	     // Level 1 gives the main text, 2 adds the detail section, and 3 adds detail and then
	     // history; any other number falls back to the main text.
	     switch(logLevel)
	     {
	   	   case 1 :
	   	   	scLog = new LServiceControlMainLog(serviceResult);
	   		  break;
	   		case 2 :
	   	   	scLog = new LServiceControlDetailLog(new LServiceControlMainLog(serviceResult));
	   		  break;
	   		case 3 :
	   	   	scLog = new LServiceControlHistoryLog(
	   	   	              new LServiceControlDetailLog (
	   	   	                    new LServiceControlMainLog(serviceResult)
	   	   	                 )
	   	   	        );
	   		  break;
	   	  default:
	   	  	scLog = new LServiceControlMainLog(serviceResult);  
	   	}
     LLog.getLogger(loggerName).write(scLog.getLog());
   	}
   } 
    
   private static void setLogLevel(){
   	// The level comes from the global config string; a non-numeric value makes parseInt throw
   	// NumberFormatException.
   	logLevel = Integer.parseInt(LServiceControl.getInstance().getProp().getGlobalLogLevel());
   }  
   
   private static void setLoggerName(boolean isAllow)
   {   
   	 LServiceControlConfigManager prop = LServiceControl.getInstance().getProp();
   	 if(isAllow)
   	 {
   	     loggerName =  prop.getGlobalAllowLogger();
   	   }
   	   else{
   	   	 loggerName =  prop.getGlobalDenyLogger(); 
   	   }
   }  
}
