/*
 * History section of the log, wrapping another log piece. The group rule results are fetched once
 * at construction. getLog appends '[History]' and each group's indented text when there are any,
 * and nothing otherwise, after the wrapped log's text.
 */
package raltevan.service.servicecontrol.log.type;

import raltevan.service.servicecontrol.model.result.LGroupRuleResult;

import java.util.List;

/**
 * Result값이 allow인경우는 rule list의 마지막 정보까지 기록.
 *  - 기록정보가 너무 길어진다.
 */
public class LServiceControlHistoryLog extends LAbstractTypeLog
{
	private String title;
	private List groupRuleResultList;
	private StringBuffer history = new StringBuffer();  
	
	public LServiceControlHistoryLog(LAbstractServiceControlLog scLog)
	{
	  super(scLog);	
	  initialize();
	}	
	
	private void initialize(){
		serviceResult =  this.asc.getServiceResult();
		title = "\n[History]";
		groupRuleResultList = serviceResult.getGroupRuleResultList(); 
	}
	
	public String getLog()
	{ 
	   // history is a field, so each getLog call appends the section again.
	   setHistoryCauseFormat();
	   return asc.getLog() + history.toString();
	}
	
	private void setHistoryCauseFormat(){
		if(!groupRuleResultList.isEmpty())
		{
			history.append(title);
			for(int inx = 0; inx < groupRuleResultList.size(); inx++)
	  	{
	  		LGroupRuleResult groupRuleResult = (LGroupRuleResult)groupRuleResultList.get(inx);
	  		history.append(groupRuleResult.toString(indent));	  			
	  	}
		}
		else{
			return;
		}
	}	
}
