/*
 * Instantiates one interceptor per configured class name, gives each the parameter map at the same
 * index, and runs them in list order. Each interceptor passes control on by calling doIntercept on
 * this chain. One that does not call it ends the chain, and code placed after that call runs as
 * the later interceptors return.
 */
package raltevan.front.channel.interceptor;

import devon.core.exception.DevonException;
import devon.core.util.LClassUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * LInterceptorChain manages LAbstractInterceptors. With the defined params, 
 * the LAbstractInterceptor can behave differently according to each channel. 
 */
public class LInterceptorChain {

	private final List<String> modules;
	private List<LAbstractInterceptor> interceptorClasses;
	private final List<Map<String,String>> params;
	/**
	 * Position of the next interceptor to run; it only moves forward, so once past the end further
	 * doIntercept calls do nothing.
	 */
	private int index;
	
	public LInterceptorChain(String action,
			List<String> modules, List<Map<String,String>> params) throws DevonException {
		this.modules = modules;
		this.params = params;
		makeClasses();
		index = 0;
	}
	
	private void makeClasses() throws DevonException {
		interceptorClasses = new ArrayList<LAbstractInterceptor>();
		for(int i=0; i<modules.size(); i++){
			String className = modules.get(i);
			LAbstractInterceptor interceptor = (LAbstractInterceptor) LClassUtils.getInstance(className, LAbstractInterceptor.class);
			// params must hold at least as many maps as modules has names, or get(i) fails.
			interceptor.setParams(params.get(i));
			interceptorClasses.add(interceptor); 
		}
	}
	
	public void doIntercept() throws Exception{
		if(index < interceptorClasses.size() ){
			// The index advances before the call, so the interceptor's own call back into the
			// chain reaches the next one.
			LAbstractInterceptor interceptor = interceptorClasses.get(index++);
			interceptor.doIntercept(this);
		}
	}
}
