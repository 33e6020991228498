/*
 * Detail section of the log, wrapping another log piece. getLog appends '[Detail]' and then, when
 * isResultYn is true and the last group has a last rule result, only that group's text. Otherwise
 * it appends every group's text, each at the inherited indent. It returns the wrapped log followed
 * by this section.
 */
package raltevan.service.servicecontrol.log.type;

import devon.core.util.LNullUtils;

import raltevan.service.servicecontrol.model.result.LGroupRuleResult;

import java.util.List;

/**
 * Result값이 allow인경우는 rule까지 기록.
 */
public class LServiceControlDetailLog extends LAbstractTypeLog
{
	private LGroupRuleResult lastGroupResult;
	private String title;
	private StringBuffer detail = new StringBuffer();  
	
	public LServiceControlDetailLog(LAbstractServiceControlLog scLog)
	{
	  super(scLog);	
	  initialize();
	}	
	
	private void initialize(){
		// Runs after super has set asc and takes the wrapped piece's result.
		serviceResult =  this.asc.getServiceResult();
		title = "\n[Detail]";		
	}
		
	public String getLog()
	{
	   // detail is a field, so a second getLog on the same instance appends the section again.
	   detail.append(title);
	   
	   if(serviceResult.isResultYn())
	   {
	     setDetailByLastGroupRuleResult();
	   }
	   else{
	   	 setDetailByGroupRuleList();  
	   }
	   return asc.getLog() + detail.toString();
	}
	
	private void setDetailByLastGroupRuleResult(){
		lastGroupResult = serviceResult.getLastGroupResult();
		
		if(LNullUtils.isNull(lastGroupResult.getLastRuleResult()))
		{
		   setDetailByGroupRuleList();
	    }
		else{
		   detail.append(lastGroupResult.toString(indent));
		}
	}
	
	private void setDetailByGroupRuleList(){
		List groupRuleList = serviceResult.getGroupRuleResultList();
  	  for(int inx=0; inx<groupRuleList.size(); inx++)
  	  {
  	  	LGroupRuleResult groupRule = (LGroupRuleResult)groupRuleList.get(inx);
  	  	detail.append(groupRule.toString(indent));       	  	
      }	
	}
}
