/*
 * Holds the name and value of one non-file form field; LMultipartRequest builds one per form field
 * and searches them by name.
 */
package raltevan.front.fileupload;

import java.io.UnsupportedEncodingException;

import org.apache.commons.fileupload.FileItem;

/**
 * FormField의 이름과 값
 */
public class LFormInfo {

	private String fieldName;

	private String fieldValue;

	private LFormInfo() {
	}

	public LFormInfo(FileItem item, String headerEncoding)
			throws UnsupportedEncodingException {
		this.fieldName = item.getFieldName();

		// The value is decoded with the policy's header encoding; an unsupported encoding name
		// aborts construction.
		this.fieldValue = item.getString(headerEncoding);
	}

	public String getFieldName() {
		return fieldName;
	}

	public String getFieldValue() {
		return fieldValue;
	}

}
