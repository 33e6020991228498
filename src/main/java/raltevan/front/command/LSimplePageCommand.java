/*
 * Runs the current action's generated query through the paged query path. It exposes the rows
 * under resultList and the request data under input, and logs entry and exit with bundle messages.
 */
package raltevan.front.command;

import devon.core.collection.LMultiData;
import devon.core.log.LLog;
import devon.core.log.LLogUtils;

import raltevan.business.LSimpleBusiness;
import raltevan.front.channel.context.LActionContext;
import raltevan.front.util.LSimpleCmdUtil;

public class LSimplePageCommand extends LAbstractCommand {

	public void execute() throws Exception {

		LLog.devon.write(LLogUtils.toDefaultLogForm(getClass().getName(), "execute()", "FRM_CMD_003", LLogUtils.getBundleMessage("FRM_CMD_003")));
		
		String query = LSimpleCmdUtil.makeQueryFromAction();
		
		LSimpleBusiness biz = new LSimpleBusiness();
		LMultiData resultList = biz.executeQueryForPage(query, data);

		LActionContext.setAttribute(LSimpleCommandConstants.RESULT_LIST, resultList);
		// Unlike LSimpleCommand, this command always stores the input here, because it has no
		// redirect or alert branch.
		LActionContext.setAttribute(LSimpleCommandConstants.CONDITION, data);

		LLog.devon.write(LLogUtils.toDefaultLogForm(getClass().getName(), "execute()", "FRM_CMD_004", LLogUtils.getBundleMessage("FRM_CMD_004")));
		
	}
	
}
