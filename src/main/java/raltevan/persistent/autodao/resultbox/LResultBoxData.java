/*
 * Holds one cached entry for LResultBox: the input parameters a statement ran with and the result
 * it produced.
 */
package raltevan.persistent.autodao.resultbox;

import devon.core.collection.LData;
import devon.core.collection.LDataProtocol;

public class LResultBoxData {
	private LData parameters;
	private LDataProtocol result;

	public LData getParameters() {
		return parameters;
	}

	public void setParameters(LData parameters) {
		this.parameters = parameters;
	}

	public LDataProtocol getResult() {
		return result;
	}

	public void setResult(LDataProtocol result) {
		this.result = result;
	}
}
