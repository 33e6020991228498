package raltevan.business.sd;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import net.sf.cglib.proxy.CallbackFilter;

public class LCallbackFilter implements CallbackFilter 
{
	public int accept(Method method) 
	{
		// Index 1 (NoOp) gets finalize and every method whose modifiers are not exactly public.
		if( "finalize".equals(method.getName()) || method.getModifiers() != Modifier.PUBLIC )
			return 1;
			
		return 0;
	}
}
