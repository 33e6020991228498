package raltevan.persistent.query.update;

import devon.core.exception.DevonException;
import devon.core.refresh.LUpdateDelegatorIF;

import raltevan.persistent.query.LQueryDynamicFactory;

/**
 * 질의서 기본 업데이터를 정의한다.<br>
 * 질의서 하나가 갱신되면 다른 모든 질의서를 다시 읽도록 한다.<br>
 * 즉 갱신된 질의서를 관련있는 질의서 목록을 알아보는 방법이 없고,<br>
 * 아무 질의서 하나만 갱신되어도 다른 질의서도 갱신될 수 있다고 가정하고 동작한다.<br>
 * 따라서 가장 안전한 갱신 프로세스이나 가장 느린 갱신 프로세스이기도 하다.<br><br>
 */
public class LDefaultUpdater
implements LUpdateDelegatorIF {

	/**
	 * 질의서 정보 갱신 작업을 수행한다.
	 * 
	 * @throws DevonException - configration을 읽는 중 발생하는 에러
	 */
	public void update() throws DevonException {
		// Resets the whole factory instead of one document, because the updater cannot tell which
		// query documents depend on the changed one.
		LQueryDynamicFactory.getInstance().reset();
	}

}
