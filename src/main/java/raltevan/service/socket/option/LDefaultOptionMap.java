package raltevan.service.socket.option;

import java.util.Map;

/**
 * 서버 소켓의 기본 옵션. The address can be bound again at once after a restart, and accepted
 * channels send small messages without delay.
 */
public class LDefaultOptionMap extends LAbstractOptionMap {

	public Map<String, Object> getOptionMap() {
		optionMap.put("reuseAddress", Boolean.TRUE);
		optionMap.put("child.tcpNoDelay", Boolean.TRUE);
		optionMap.put("child.keepAlive", Boolean.TRUE);
		return optionMap;
	}
}
