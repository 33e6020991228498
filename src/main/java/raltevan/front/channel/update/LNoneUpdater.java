package raltevan.front.channel.update;

import devon.core.refresh.LUpdateDelegatorIF;

/**
 * LNoneUpdater.java
 * Channel에 대한 갱신작업이 필요 없을 때, 적용할 Updater 클래스
 * 
 */
public class LNoneUpdater implements LUpdateDelegatorIF {

	/**
	 * Does nothing and declares no DevonException, so this update never fails.
	 */
	public void update() {
	}

}
