/*
 * Reads annotations through reflection and scans class-path locations for them with the
 * scannotation AnnotationDB. The scan methods return the index that maps an annotation class name
 * to the names of the classes carrying it. getData copies every attribute of a class's annotation
 * into an LData keyed by attribute name.
 */
package raltevan.front.util;

import devon.core.collection.LData;
import devon.core.exception.DevonException;
import devon.core.exception.LExceptionPitcher;
import devon.core.util.LClassUtils;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.Map;
import java.util.Set;

import org.scannotation.AnnotationDB;

public class LAnnotationUtil {

	@SuppressWarnings("unchecked")
	public static Map<String, Set<String>> scan(URL... urls)
			throws DevonException {
		// With no URLs given, the resource root that this class resolves for "/" is scanned.
		if (urls == null || urls.length == 0) {
			urls = new URL[] { LAnnotationUtil.class.getResource("/") };
		}

		AnnotationDB annotationDb = new AnnotationDB();
		try {
			annotationDb.scanArchives(urls);
		} catch (IOException e) {
			LExceptionPitcher.throwDevonException("",
					LAnnotationUtil.class, "", e);
		}
		return annotationDb.getAnnotationIndex();
	}
	
	public static Set<String> scan(Class<? extends Annotation> annotationClass, URL... urls)
			throws DevonException {
		// Returns null when the scan found no class carrying that annotation.
		return scan(urls).get(annotationClass.getName());
	}

	public static LData getData(String sourceClassName, Class<? extends Annotation> annotationClass)
			throws DevonException {
		Class<?> sourceClass = LClassUtils.getClass(sourceClassName);
		return getData(sourceClass, annotationClass);
	}

	public static LData getData(Class<?> sourceClass, Class<? extends Annotation> annotationClass)
			throws DevonException {
		Annotation annotation = sourceClass.getAnnotation(annotationClass);
		Method[] method = annotationClass.getMethods();
		LData data = new LData();
		if (method != null) {
			int length = method.length;
			for (int inx = 0; inx < length; inx++) {
				// Methods the annotation type inherits from Annotation, such as annotationType and
				// toString, are skipped, so only the declared attributes become keys.
				if(method[inx].getDeclaringClass()!=Annotation.class){
					try {
						data.set(method[inx].getName(), method[inx].invoke(annotation));				
					} catch (Exception e) {
						LExceptionPitcher.throwDevonException("",
								LAnnotationUtil.class, "", e);
					}
				}
			}
		}
		return data;
	}

	@SuppressWarnings("unchecked")
	public static Object getValue(String className, Class<? extends Annotation> annotationClass, String key)
			throws Exception {
		Class cls = LClassUtils.getClass(className);
		Annotation annotation = cls.getAnnotation(annotationClass);
		Method method = annotation.getClass().getMethod(key);
		return method.invoke(annotation);
	}
}
