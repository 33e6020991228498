/*
 * Type annotation retained at runtime, so reflection can read it from a class; every element is an
 * optional string that defaults to empty.
 */
package raltevan.front.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface Action 
{
	String name() default "";
	
	String returnUrl() default "";
	
	String handler() default "";
	
	String spec() default "";
	
	String method() default "";	
	
	String interceptor() default "";
	
	String attribute() default "";
}
