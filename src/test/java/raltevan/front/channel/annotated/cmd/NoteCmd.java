/*
 * Answers GET /rest/note/{no} with a note built from the path parameter, so a request for note/3
 * publishes resultNote as note 3 in JSON.
 */
package raltevan.front.channel.annotated.cmd;

import raltevan.front.annotation.Action;
import raltevan.front.channel.context.LActionContext;
import raltevan.front.command.LAbstractCommand;

/**
 * A REST action by annotation: GET /rest/note/{no}.
 */
@Action(name = "note/{no}", spec = "rest", method = "get", handler = "json", attribute = "result*")
public class NoteCmd extends LAbstractCommand {
	public void execute() {
		LActionContext.setAttribute("resultNote", "note " + data.getString("no"));
	}
}
