package raltevan.front.channel.interceptor;

import java.util.Map;

/**
 * <p>
 * A channel module that intervene transmitting among client, front, and service.
 * </p>
 * <p>
 * LAbstractInterceptor children class do not has any params by default. User configure the params via channel configuration.
 * If LAbstractInterceptor needs parameters, use <code>getParam()</code> method.
 * </p>
 */
public abstract class LAbstractInterceptor {

	Map<String,String> parameters;

	/**
	 * abstract interceptor method that intervene transmitting among client, front, and service.
	 * @param chain instance to continue interceptor chain.
	 * @throws Exception obligate to pitch all exceptions.
	 * 
	 */
	public abstract void doIntercept(LInterceptorChain chain) throws Exception;
	protected void setParams(Map<String,String> parameters){
		this.parameters = parameters;
	}
	
	protected String getParam(String key){
		return parameters.get(key);
	}
	
}
