/*
 * Gives command subclasses the request's single-row data, multi-row data and multipart request.
 * All three are read from the action context when the command object is constructed, so each
 * instance sees the context that was current when it was built.
 */
package raltevan.front.command;

import devon.core.collection.LData;
import devon.core.collection.LMultiData;

import raltevan.front.channel.context.LActionContext;
import raltevan.front.fileupload.LMultipartRequest;

/**
 * LAbstractCommand.java 
 * LCommandIF 를 구현하는 추상 Command 클래스
 */
public abstract class LAbstractCommand implements LCommandIF {
	
	protected LData data = LActionContext.getLData();
	protected LMultiData mdata = LActionContext.getLMultiData();
	protected LMultipartRequest mreq = LActionContext.getLMultipartRequest();

	public abstract void execute() throws Exception;

}
