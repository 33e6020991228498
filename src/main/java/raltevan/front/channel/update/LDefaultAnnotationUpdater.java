/*
 * Refreshes all navigation mappings and then all annotation-based navigation mappings, each
 * through the shared instance its refresher class returns.
 */
package raltevan.front.channel.update;

import devon.core.exception.DevonException;
import devon.core.refresh.LUpdateDelegatorIF;

import raltevan.front.channel.LNavigationAnnotationRefresher;
import raltevan.front.channel.LNavigationRefresher;

public class LDefaultAnnotationUpdater implements LUpdateDelegatorIF {

	public void update() throws DevonException {
		LNavigationRefresher.getInstance().refreshAll();
		LNavigationAnnotationRefresher.getInstance().refreshAll();
	}

}
