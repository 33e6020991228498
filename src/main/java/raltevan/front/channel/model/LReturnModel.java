package raltevan.front.channel.model;

/**
 * One &lt;return&gt; of an action: its name, url and handler name.
 */
public class LReturnModel {

	private String name;
	private String url;
	private String handler;

	public LReturnModel(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getHandler() {
		return handler;
	}

	public void setHandler(String handler) {
		this.handler = handler;
	}
}
