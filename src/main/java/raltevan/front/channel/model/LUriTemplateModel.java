/*
 * Holds a URI template, its allowed HTTP methods and a priority computed from the template's
 * shape, so that templates can be sorted. Each '/'-separated segment becomes one bit of the
 * priority: 1 for a {placeholder} segment and 0 otherwise, read as a binary number. compareTo
 * orders templates by that number alone.
 */
package raltevan.front.channel.model;

import java.util.ArrayList;
import java.util.List;

public class LUriTemplateModel implements Comparable<LUriTemplateModel> {
	private String uriTemplate;
	private List<String> methodList;
	private int priority;

	public LUriTemplateModel(String uriTemplate) {
		this(uriTemplate, null);
	}

	public LUriTemplateModel(String uriTemplate, List<String> methodList) {
		this.uriTemplate = uriTemplate;
		this.methodList = methodList;
		this.priority = this.getPriority(uriTemplate);
	}

	protected int getPriority(String requestUri) {
		// String.split drops trailing empty strings, but a leading '/' yields an empty first
		// segment that counts as a 0 bit. For example, "/users/{id}" splits into "", "users",
		// "{id}", giving "001" = 1, while "/{a}/b" gives "010" = 2.
		String[] actionArray = requestUri.split("/");

		// criteria
		// uri Spliter("/") [{xxx},xxx] : 1/0
		// uri Spliter("/") [xxx1,xxx2] : 0/0
		StringBuffer result = new StringBuffer("");
		int length = actionArray.length;
		for (int inx = 0; inx < length; inx++) {
			String actionSplit = actionArray[inx];
			if (actionSplit.length() > 0 && '{' == actionSplit.charAt(0) && '}' == actionSplit.charAt(actionSplit.length() - 1)) {
				result.append("1");
			}
			else {
				result.append("0");
			}
		}
		// A template such as "/" splits into an empty array, which leaves the buffer empty;
		// priority 0 is returned then instead of parsing "".
		return result.length() == 0 ? 0 : Integer.parseInt(result.toString(), 2);
	}

	/**
	 * @return uriTemplate
	 */
	public String getUriTemplate() {
		return uriTemplate;
	}

	/**
	 * @param uriTemplate
	 */
	public void setUriTemplate(String uriTemplate) {
		this.uriTemplate = uriTemplate;
	}

	/**
	 * @return methodList
	 */
	public List<String> getMethodList() {
		return methodList;
	}

	/**
	 * @param methodList
	 */
	public void setMethodList(List<String> methodList) {
		this.methodList = methodList;
	}

	/**
	 * @return priority
	 */
	public int getPriority() {
		return priority;
	}

	/**
	 * @param priority
	 */
	public void setPriority(int priority) {
		this.priority = priority;
	}

	public void addMethod(String method) {
		// The list is created on the first add when the model was built without one, e.g. through
		// the one-argument constructor.
		if (this.methodList == null) {
			this.methodList = new ArrayList<String>();
		}

		// Methods are stored uppercased, so "get" and "GET" end up as the same entry text.
		this.methodList.add(method.toUpperCase());
	}

	@Override
	public int compareTo(LUriTemplateModel model) {
		// Only priority is compared, so two different templates with equal priority compare as 0.
		if (this.getPriority() > model.getPriority()) {
			return 1;
		}
		else if (this.getPriority() < model.getPriority()) {
			return -1;
		}
		return 0;
	}

	@Override
	public String toString() {
		StringBuffer buf = new StringBuffer();

		buf.append("-----------------------[LActionUriModel]-----------------------").append("\n");
		buf.append("uri : ").append(this.uriTemplate).append("\n");
		buf.append("methodList : ").append(this.methodList).append("\n");
		buf.append("priority : ").append(this.priority).append("\n");
		buf.append("------------------------------------------------------------").append("\n");

		return buf.toString();
	}
}
