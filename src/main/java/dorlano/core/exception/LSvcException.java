/*
 * Wraps each service error message between a fixed header tag and a fixed footer tag before
 * handing it to the parent exception. The static getters return those same tags, so code that
 * holds the final message string can find the wrapped text between them.
 */
package dorlano.core.exception;

import devon.core.exception.LException;

/**************************************************************************************
 Source code of framework. Web service (LSvcException.java)
 
 * @class		LSvcException
 * @description	WebService Exception
 * @subject     service
               
***************************************************************************************/
public class LSvcException  extends LException {
	private static final long serialVersionUID = 1524879169196576630L;
	private static final String MSG_TAG_HEADER = "[DEVON_WS_FM_START]";
    private static final String MSG_TAG_FOOTER = "[DEVON_WS_FM_END]";
    
    /**  
     *  LSvcException default constructor
     */
    public LSvcException(){  
        super();
    }
    
    /**
     * For example, "disk full" becomes "[DEVON_WS_FM_START]disk full[DEVON_WS_FM_END]". By string
     * concatenation, a null argument becomes the text "null" between the tags.
     */
    public LSvcException(String errMessage) {
    	super(MSG_TAG_HEADER+errMessage+MSG_TAG_FOOTER);
    }
    
    public static String getMsgTagHeader(){
    	return MSG_TAG_HEADER;
    }
    
    public static String getMsgTagFooter(){
    	return MSG_TAG_FOOTER;
    }
    
}// [LSvcException end...] ///////////////////////////////////////////////////////////////////////////////////////////////////
