package dorlano.handler.attachment;

/**
 * 웹서비스 호출에 첨부할 파일 하나의 정보.<br>
 * 파일은 attachment-handler 설정의 send-directory 아래에서 찾는다.
 * 
 * <pre>
 * new LAutoConsumer().execute("FileService", new LWebServiceFileInfo("report.txt"), wsdlLocation);
 * </pre>
 */
public class LWebServiceFileInfo {

	private String fileName = null;

	/**
	 * @param fileName send-directory 기준 파일 이름
	 */
	public LWebServiceFileInfo(String fileName) {
		this.fileName = fileName;
	}

	/**
	 * @return send-directory 기준 파일 이름
	 */
	public String getFileName() {
		return fileName;
	}
}
