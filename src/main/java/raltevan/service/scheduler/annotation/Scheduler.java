/*
 * Runtime-retained annotation for types that carries a class name and a time expression, with an
 * optional level (default 2), a debug flag and a time interval (default 0).
 */
package raltevan.service.scheduler.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface Scheduler
{
    String className();
    String timeExpresstion();
    int level() default 2;
    boolean debug() default false;
    int timeInterval() default 0;
    
    
}
