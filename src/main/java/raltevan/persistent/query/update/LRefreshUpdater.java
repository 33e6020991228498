package raltevan.persistent.query.update;

import devon.core.exception.DevonException;
import devon.core.refresh.LUpdateDelegatorIF;

import raltevan.persistent.query.LQueryRefresher;

/**
 * devon query의 동적 주입 갱신 처리 클래스
 */
public class LRefreshUpdater
implements LUpdateDelegatorIF {

	/**
	 * 모든 질의서에 대해 갱신 처리를 함.
	 * 
	 * @throws DevonException - configration을 읽는 중 발생하는 에러
	 */
	public void update() throws DevonException {
		// Refreshes every query document in one call. A configuration read error surfaces as
		// DevonException.
		LQueryRefresher.getInstance().refreshAll();
	}

}
