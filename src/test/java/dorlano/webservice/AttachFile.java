package dorlano.webservice;

/**
 * Response element that LAttachmentProviderHandler reads: attachFile/fileName.
 */
public class AttachFile {

	private String fileName;

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
}
