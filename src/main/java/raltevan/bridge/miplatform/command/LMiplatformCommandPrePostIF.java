/*
 * Optional hooks. The engine calls pre before execute and post after it, but only on commands that
 * also implement LMiplatformCommandIF.
 */
package raltevan.bridge.miplatform.command;

import raltevan.bridge.miplatform.util.LMiplatformRequest;
import raltevan.bridge.miplatform.util.LMiplatformResponse;

/**
 * 미플랫폼 명령어 Pre/Post 실행을 위해 구현하는 인터페이스
 */
public interface LMiplatformCommandPrePostIF {

	public void pre(LMiplatformRequest req, LMiplatformResponse res) throws Exception;
	
	public void post(LMiplatformRequest req, LMiplatformResponse res) throws Exception;
}
