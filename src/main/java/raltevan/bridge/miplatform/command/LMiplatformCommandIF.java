/*
 * Contract for a command run by LMiplatformCommandEngine with the MiPlatform request and response
 * wrappers.
 */
package raltevan.bridge.miplatform.command;

import raltevan.bridge.miplatform.util.LMiplatformRequest;
import raltevan.bridge.miplatform.util.LMiplatformResponse;

/**
 * 미플랫폼 명령어 가 구현하는 인터페이스
 */
public interface LMiplatformCommandIF {

	public void execute(LMiplatformRequest req, LMiplatformResponse res) throws Exception;
}
