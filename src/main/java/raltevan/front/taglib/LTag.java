/*
 * Base body tag that writes strings to the page and builds a message from a prefix, text and
 * suffix, with a fixed table row as the fallback when no text was set. Write failures become
 * LTagException FRM_TLD_001 through LExceptionPitcher.
 */
package raltevan.front.taglib;

import java.io.IOException;

import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class LTag extends BodyTagSupport {

	private static final long serialVersionUID = -7162085800959134618L;

	private String message = "";

	private String preMessageProperty = "";

	private String postMessageProperty = "";
	
	protected int loopIndex = 0;
	
	public void printBlankString() throws LTagException{
		printTagString("");
	}
	
	/**
	 * Writes to the page's current writer, which is the body buffer while the body is being
	 * evaluated.
	 */
	public void printTagString(String printStr) throws LTagException{
		JspWriter out = pageContext.getOut();
		
		try{
			out.print(printStr);
		}catch(IOException e){
			LExceptionPitcher.throwTagException("FRM_TLD_001", this.getClass(), "printTagString(String printStr)", e);
		}
	}
	
	/**
	 * Writes to the writer enclosing the body buffer, so output bypasses the body content; it
	 * relies on body content having been set for this tag.
	 */
	public void printTagBody(String printStr) throws LTagException{
		JspWriter out =
			getPreviousOut();
		
		try{
			out.print(printStr);
		}catch(IOException e){
			LExceptionPitcher.throwTagException("FRM_TLD_001", this.getClass(), "printTagBody(String printStr)", e);
		}
	}
	
	public void setMessage(
			String message){
		this.message = message;
	}
	
	public String getMessage(){
		return message;
	}
	
	public void setPreMessageProperty(
			String preMessageProperty){
		this.preMessageProperty = preMessageProperty;
	}
	
	public String getPreMessageProperty(){
		return preMessageProperty;
	}
	
	public void setPostMessageProperty(
			String postMessageProperty){
		this.postMessageProperty = postMessageProperty;
	}
	
	public String getPostMessageProperty(){
		return postMessageProperty;
	}
	
	/**
	 * When the message is empty and noDataMsg is true, all three parts are replaced with the
	 * no-data defaults, which stay set on the tag afterwards. The result is then <TR
	 * align=center><TD colspan=30> There is No Data.</TD></TR>. With noDataMsg false it throws
	 * FRM_TLD_002.
	 */
	public String getResolvedMessage(boolean noDataMsg) 
		throws LTagException{
		
		if(message.equals("")){
			if(noDataMsg){
				setNoDataFoundMessage();			
			}else{
				LExceptionPitcher.throwTagException("FRM_TLD_002", this.getClass(), "getResolvedMessage(boolean noDataMsg)");
			}
		}
		
		return getPreMessageProperty() + getMessage() + getPostMessageProperty();
	}
	
	public String getResolvedMessage() 
		throws LTagException{
		return getResolvedMessage(true);
	}
	
	public String getBlankMessage() {
		
		return "";
	}
	
	/**
	 * Same as getResolvedMessage(), so a message that was set is returned instead of the no-data
	 * text.
	 */
	public String getNoDataFoundMessage() 
		throws LTagException{
		return getResolvedMessage(true);
	}
	
	public void setNoDataFoundMessage(){
		
		setMessage("There is No Data.");
		setPreMessageProperty("<TR align=center><TD colspan=30> ");
		setPostMessageProperty("</TD></TR>");
	}
}
