package raltevan.front.fileupload;

import java.io.File;

import org.apache.commons.fileupload.FileItem;

import devon.core.util.file.LFileUtil;

/**
 * 업로드된 파일 하나: 필드 이름, 원래 파일 이름, 저장된 파일
 */
public class LFileInfo {

	private String fieldName;

	private String fileName;

	private File file;

	public LFileInfo(FileItem item, File file) {
		this.fieldName = item.getFieldName();
		this.fileName = LFileUtil.getFileNameChop(item.getName());
		this.file = file;
	}

	public String getFieldName() {
		return fieldName;
	}

	public String getFileName() {
		return fileName;
	}

	public File getFile() {
		return file;
	}

	/** LMultipartRequest.createFile names the file it moved. */
	void setFile(File file) {
		this.file = file;
	}

}
