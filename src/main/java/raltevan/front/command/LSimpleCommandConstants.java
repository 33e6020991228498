/*
 * Holds the context attribute names that the simple commands write (input, result, resultList,
 * resultMessage) and the messages they store.
 */
package raltevan.front.command;

public class LSimpleCommandConstants {

	public static final String CONDITION = "input";
	
	public static final String RESULT = "result";
	
	public static final String RESULT_LIST = "resultList";
	
	public static final String RESULT_MESSAGE = "resultMessage";
	
	public static final String SAVE_MESSAGE = "successfully saved";
	
	public static final String DELETE_MESSAGE = "successfully deleted";

	public static final String ERROR_MESSAGE = "error occurred.";
	
	/**
	 * HTTP method names, with matching query-name prefixes below: GET goes with retrieve, POST
	 * with create, PUT with update and DELETE with delete.
	 */
	public static final String GET_METHOD = "GET";

	public static final String POST_METHOD = "POST";

	public static final String PUT_METHOD = "PUT";
	
	public static final String DELETE_METHOD = "DELETE";
	
	public static final String GET_METHOD_QUERYPREFIX = "retrieve";

	public static final String POST_METHOD_QUERYPREFIX = "create";

	public static final String PUT_METHOD_QUERYPREFIX = "update";
	
	public static final String DELETE_METHOD_QUERYPREFIX = "delete";

	
}
