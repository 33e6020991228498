package raltevan.business.sd;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import net.sf.cglib.proxy.CallbackFilter;

public class LCallbackFilter implements CallbackFilter 
{
	public int accept(Method method) 
	{
		// Index 1 (NoOp) gets finalize and every method that is not public.
		if( "finalize".equals(method.getName()) || !Modifier.isPublic(method.getModifiers()) )
			return 1;
			
		return 0;
	}
}
