package raltevan.front.channel.model;

import java.util.LinkedHashMap;

/**
 * {@link LActionModel} 을 담아냅니다.
 */
public class LActionMap extends LinkedHashMap<String, LActionModel> {

	/**
	 * Keys keep their insertion order because this is a LinkedHashMap.
	 */
	private static final long serialVersionUID = 5200398525970010818L;

	/**
	 * 글로벌 액션이면 true 입니다.
	 */
	private boolean isGlobal = false;

	/**
	 * action model 이 만들어진 파일의 경로 + 이름 입니다. 
	 */
	private String filePath;

	public boolean isGlobal() {
		return this.isGlobal;
	}

	public void setGlobal(boolean isGlobal) {
		this.isGlobal = isGlobal;
	}

	public String getFilePath() {
		return this.filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
}
