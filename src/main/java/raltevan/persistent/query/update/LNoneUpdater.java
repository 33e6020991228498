package raltevan.persistent.query.update;

import devon.core.refresh.LUpdateDelegatorIF;

/**
 * 아무런 갱신 작업도 없음을 정의한다.
 * 질의서 정보의 갱신이 필요 없을 때,
 * NoneUpdater를 사용한다.
 * 아무 작업도 하지 않으므로
 * 가장 빠른 갱신 프로세스를 가진다.<br><br>
 */
public class LNoneUpdater
implements LUpdateDelegatorIF {

	/**
	 * 갱신 작업을 수행하지 않고 바로 반환한다.
	 */
	public void update() {
		// 처리할 로직이 없다.
	}

}
