package raltevan.front.channel.update;

import devon.core.exception.DevonException;
import devon.core.refresh.LUpdateDelegatorIF;

import raltevan.front.channel.LNavigationRefresher;

/**
 * LDefaultUpdater.java
 * Channel을 갱신할 때, 기본적으로 갱신하는 수행하는 밸류 오브젝트가 
 * 바인딩 되는 클래스
 * 
 */
public class LDefaultUpdater implements LUpdateDelegatorIF {

	public void update() throws DevonException {
		
		// Only the navigation mapping is refreshed here; annotation navigation is not touched.
		LNavigationRefresher.getInstance().refreshAll();
		
	}

}
