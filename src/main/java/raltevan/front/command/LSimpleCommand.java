/*
 * Executes one generic statement built from the current action and stores the outcome in the
 * action context. The statement's leading keyword selects the path. A SELECT stores the row list
 * and its first row, while any other statement runs as an update and may set a save or delete
 * message. Afterwards the input data is either carried as URL parameters or stored as the input
 * condition.
 */
package raltevan.front.command;

import devon.core.collection.LData;
import devon.core.collection.LMultiData;
import devon.core.log.LLog;
import devon.core.log.LLogUtils;

import raltevan.business.LSimpleBusiness;
import raltevan.front.channel.LNavigationMapper;
import raltevan.front.channel.context.LActionContext;
import raltevan.front.channel.parameter.LUrlParameter;
import raltevan.front.util.LSimpleCmdUtil;

public class LSimpleCommand extends LAbstractCommand {

	public void execute() throws Exception {
		
		LLog.devon.write(LLogUtils.toDefaultLogForm(getClass().getName(), "execute()", "FRM_CMD_001", LLogUtils.getBundleMessage("FRM_CMD_001")));
		
		String query = LSimpleCmdUtil.makeQueryFromAction();

		LSimpleBusiness biz = new LSimpleBusiness();
		
		String realStatement = LSimpleCmdUtil.getRealStatement(query);
		
		if (realStatement.startsWith("SELECT")) {
			LMultiData resultList = biz.executeQuery(query, data);
			LData result = null;
			if (resultList != null) {
				result =  resultList.getLData(0);
			} 
			LActionContext.setAttribute(LSimpleCommandConstants.RESULT_LIST, resultList);
			LActionContext.setAttribute(LSimpleCommandConstants.RESULT, result);
		} else {
			biz.executeUpdate(query, data);
			// A statement starting with any other keyword still runs but sets no result message.
			if (realStatement.startsWith("INSERT") || realStatement.startsWith("UPDATE")) {
				LActionContext.setAttribute(LSimpleCommandConstants.RESULT_MESSAGE, LSimpleCommandConstants.SAVE_MESSAGE);
			} else if (realStatement.startsWith("DELETE")) {
				LActionContext.setAttribute(LSimpleCommandConstants.RESULT_MESSAGE, LSimpleCommandConstants.DELETE_MESSAGE);
			}
		}
		
		//Return 설정에 따라 Redirect/Alert 여부를 결정한다.
		String[] returnInfo = LNavigationMapper.getReturn(LNavigationMapper.getAction());
		String returnHandler = returnInfo[1];
		// Because the test is indexOf greater than zero, the word must appear after the first
		// character. For example, LRedirectHandler matches, but a handler name that starts with
		// Redirect does not.
		if (returnHandler!= null && (returnHandler.indexOf("Redirect") > 0 || returnHandler.indexOf("Alert") > 0)) {
			//Redirect/Alert 인 경우 입력받은 파라미터를 Parameter에 붙인다.
			LUrlParameter param = new LUrlParameter();
			param.putAll(data);
			param.set();
		} else {
			LActionContext.setAttribute(LSimpleCommandConstants.CONDITION, data);
		}
		
		LLog.devon.write(LLogUtils.toDefaultLogForm(getClass().getName(), "execute()", "FRM_CMD_002", LLogUtils.getBundleMessage("FRM_CMD_002")));
		
	}

}
