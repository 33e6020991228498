/*
 * Contract for configured handlers that receive each LData payload from LBaseMapListener.
 */
package raltevan.service.jms.listener;

import devon.core.collection.LData;
import devon.core.exception.DevonException;

public interface LCallbackIF {
	public void handler(LData data) throws DevonException;
}
