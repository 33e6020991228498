package raltevan.front.channel.annotated.cmd;

import raltevan.front.annotation.Action;
import raltevan.front.channel.context.LActionContext;
import raltevan.front.command.LAbstractCommand;

/**
 * An action by annotation only, named after the class: /annotated/memoList.do (ignoreStartWith
 * raltevan.front.channel in the tests' settings).
 */
@Action(handler = "json", attribute = "result*")
public class MemoListCmd extends LAbstractCommand {
	public void execute() {
		LActionContext.setAttribute("resultMemo", "memo of " + data.getString("owner"));
	}
}
