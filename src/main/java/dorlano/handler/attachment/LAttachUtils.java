package dorlano.handler.attachment;

import devon.core.exception.DevonException;
import devon.core.exception.LExceptionPitcher;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.xml.soap.AttachmentPart;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

/**
 * SOAP 메시지에 파일을 첨부하고, 받은 첨부파일을 디렉토리에 저장한다.<br>
 * 첨부파일의 이름은 Content-Disposition 헤더(attachment; filename="a.txt")와 Content-Id(&lt;a.txt&gt;)로 주고받는다.
 */
public class LAttachUtils {

	private static final String CONTENT_DISPOSITION = "Content-Disposition";

	private static final String FILENAME = "filename=";

	/**
	 * 파일들을 메시지에 첨부한다. null 인 항목은 건너뛴다.
	 * 
	 * @param message SOAP 메시지
	 * @param files 첨부할 파일들
	 * @throws DevonException 파일이 없는 경우 (WSV_HDL_010)
	 */
	public static void attachFiles(SOAPMessage message, File[] files) throws DevonException {
		for (int i = 0; i < files.length; i++) {
			if (files[i] != null) {
				attachFile(message, files[i]);
			}
		}
	}

	/**
	 * 파일 하나를 메시지에 첨부한다. 파일 내용은 메시지를 보낼 때 읽는다.
	 * 
	 * @param message SOAP 메시지
	 * @param file 첨부할 파일
	 * @throws DevonException 파일이 없는 경우 (WSV_HDL_010)
	 */
	public static void attachFile(SOAPMessage message, File file) throws DevonException {
		if (!file.isFile()) {
			LExceptionPitcher.throwDevonException("WSV_HDL_010", LAttachUtils.class, "attachFile(SOAPMessage, File)");
		}
		AttachmentPart part = message.createAttachmentPart(new DataHandler(new FileDataSource(file)));
		part.setMimeHeader(CONTENT_DISPOSITION, "attachment; " + FILENAME + "\"" + file.getName() + "\"");
		// the JAX-WS RI client drops Content-Disposition when it sends MTOM; the Content-Id stays
		part.setContentId("<" + file.getName() + ">");
		message.addAttachmentPart(part);
	}

	/**
	 * 메시지의 첨부파일을 모두 디렉토리에 저장한다. 같은 이름의 파일은 덮어쓴다.<br>
	 * 이름은 Content-Disposition 의 filename, 없으면 Content-Id 이며 경로 부분은 버린다.
	 * 
	 * @param message SOAP 메시지
	 * @param directory 저장할 디렉토리 (없으면 만든다)
	 * @return 처음 저장한 파일의 이름, 첨부파일이 없으면 null
	 * @throws DevonException 저장하지 못한 경우 (WSV_HDL_025)
	 */
	public static String saveAttachments(SOAPMessage message, String directory) throws DevonException {
		String firstName = null;
		File dir = new File(directory);
		int count = 0;
		for (Iterator<?> iter = message.getAttachments(); iter.hasNext();) {
			AttachmentPart part = (AttachmentPart) iter.next();
			String name = getFileName(part);
			if (name == null) {
				name = "attachment" + count;
			}
			count++;
			dir.mkdirs();
			File file = new File(dir, name);
			try {
				OutputStream os = new FileOutputStream(file);
				try {
					part.getDataHandler().writeTo(os);
				} finally {
					os.close();
				}
			} catch (IOException e) {
				LExceptionPitcher.throwDevonException("WSV_HDL_025", new String[] { file.getPath() },
						LAttachUtils.class, "saveAttachments(SOAPMessage, String)", e);
			} catch (SOAPException e) {
				LExceptionPitcher.throwDevonException("WSV_HDL_025", new String[] { file.getPath() },
						LAttachUtils.class, "saveAttachments(SOAPMessage, String)", e);
			}
			if (firstName == null) {
				firstName = name;
			}
		}
		return firstName;
	}

	/**
	 * @return 첨부파일의 이름 (경로 제외), 알 수 없으면 null
	 */
	private static String getFileName(AttachmentPart part) {
		String name = null;
		String[] disposition = part.getMimeHeader(CONTENT_DISPOSITION);
		if (disposition != null && disposition.length > 0) {
			int idx = disposition[0].indexOf(FILENAME);
			if (idx >= 0) {
				name = disposition[0].substring(idx + FILENAME.length()).split(";")[0].replace("\"", "").trim();
			}
		}
		if (name == null && part.getContentId() != null) {
			name = part.getContentId().replaceAll("[<>]", "");
		}
		if (name == null) {
			return null;
		}
		name = new File(name).getName();
		return name.length() == 0 ? null : name;
	}
}
