package raltevan.front.fileupload;

import devon.core.log.LLog;
import devon.core.log.LLogUtils;
import devon.core.util.LClassUtils;
import devon.core.util.LNullUtils;
import devon.core.util.file.LFileUtil;

import raltevan.front.fileupload.policy.LFileUploadPolicyIF;
import raltevan.front.fileupload.policy.LPolicyFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.ProgressListener;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

/**
 * 파일업로드에 필요한 모든 정보를 담고 있는 Request
 */
public class LMultipartRequest {

	private HttpServletRequest req;

	private LFileUploadPolicyIF fup;

	private final List formInfos = new ArrayList();

	private final List fileInfos = new ArrayList();

	/**
	 * Replaced by the parseRequest result and holds both form fields and file parts.
	 */
	private List fileItems = new ArrayList();

	/**
	 * Upload parts that stay in temporary storage until createFile writes them out.
	 */
	private final List onlyFileItems = new ArrayList();

	/**
	 * Set only after createFile finishes without an exception. It gates the relocation branch of
	 * createFile and the cleanup in removeTemporaryFiles.
	 */
	private boolean isFileCreated = false;

	private LMultipartRequest() {
	}

	/**
	 * 디폴트 정책을 가진 요청객체를 생성한다.
	 * 
	 * @param req
	 *            HttpServletRequest
	 * @throws Exception
	 */
	public LMultipartRequest(HttpServletRequest req) throws Exception {
		this.req = req;

		this.fup = LPolicyFactory.createPolicy("default");

		initRequest();
	}

	/**
	 * 특정 정책을 가진 요청객체를 생성한다.
	 * 
	 * @param req
	 *            HttpServletRequest
	 * @param config
	 *            policy Configuration
	 * @throws Exception
	 */
	public LMultipartRequest(HttpServletRequest req, String config)
			throws Exception {
		this.req = req;

		this.fup = LPolicyFactory.createPolicy(config);

		initRequest();
	}

	/**
	 * 특정 정책을 가진 요청객체를 생성한다.
	 * 
	 * @param req
	 *            HttpServletRequest
	 * @param fup
	 *            파일 업로드 정책
	 * @throws Exception
	 */
	public LMultipartRequest(HttpServletRequest req, LFileUploadPolicyIF fup)
			throws Exception {
		this.req = req;
		this.fup = fup;

		initRequest();
	}

	/**
	 * 대상 디렉토리 및 디폴트 정책을 가진 요청객체를 생성한다.
	 * 
	 * @param targetDir
	 *            대상 디렉토리
	 * @param req
	 *            HttpServletRequest
	 * @throws Exception
	 */
	public LMultipartRequest(String targetDir, HttpServletRequest req)
			throws Exception {
		this.req = req;

		this.fup = LPolicyFactory.createPolicy("default");
		
		//targetDir setting ( fup Changing)
		if ( LNullUtils.notNone(targetDir) )
		{
			// The policy's target directory is replaced only when targetDir passes
			// LNullUtils.notNone. Otherwise the policy's own directory stands.
			this.fup.setTargetDirectory(targetDir);
		}
		
		initRequest();
	}

	/**
	 * 대상 디렉토리 및 특정 정책을 가진 요청객체를 생성한다.
	 * 
	 * @param targetDir
	 *            대상 디렉토리
	 * @param req
	 *            HttpServletRequest
	 * @param config
	 *            policy Configuration
	 * @throws Exception
	 */
	public LMultipartRequest(String targetDir, HttpServletRequest req,
			String config) throws Exception {
		this.req = req;

		this.fup = LPolicyFactory.createPolicy(config);

		//targetDir setting ( fup Changing)
		if ( LNullUtils.notNone(targetDir) )
		{
			this.fup.setTargetDirectory(targetDir);
		}
		
		initRequest();
	}

	/**
	 * 대상 디렉토리 및 특정 정책을 가진 요청객체를 생성한다.
	 * 
	 * @param targetDir
	 *            대상 디렉토리
	 * @param req
	 *            HttpServletRequest
	 * @param fup
	 *            파일 업로드 정책
	 * @throws Exception
	 */
	public LMultipartRequest(String targetDir, HttpServletRequest req,
			LFileUploadPolicyIF fup) throws Exception {
		this.req = req;
		this.fup = fup;

		//targetDir setting ( fup Changing)
		if ( LNullUtils.notNone(targetDir) )
		{
			// The caller's policy object is changed here, not a copy.
			this.fup.setTargetDirectory(targetDir);
		}
		initRequest();
	}

	private void initRequest() throws FileUploadException, Exception {
		DiskFileItemFactory factory = new DiskFileItemFactory();
		// Parts above the size threshold spill to files in this directory, and smaller ones stay
		// in memory.
		factory.setRepository(new File(fup.getTemporaryDirectory()));
		factory.setSizeThreshold(fup.getSizeThreshold());

		ServletFileUpload upload = new ServletFileUpload(factory);
		// setSizeMax limits the whole request and setFileSizeMax limits each file. Exceeding
		// either makes parseRequest throw.
		upload.setSizeMax(fup.getMaxSize());
		upload.setFileSizeMax(fup.getFileMaxSize());
		upload.setHeaderEncoding(fup.getHeaderEncoding());

		// 정책에 progressListener 가 지정된 경우 등록
		if (fup.getProgressListener() != null) {
			// The class named by the policy is instantiated reflectively and must implement
			// ProgressListener.
			ProgressListener pListener = (ProgressListener) LClassUtils
					.getInstance(fup.getProgressListener(),
							ProgressListener.class);
			upload.setProgressListener(pListener);
		}

		// This check runs before parseRequest, so a missing temporary directory fails with
		// FRM_FUP_003 before any body is read.
		File tempExistTest = new File(fup.getTemporaryDirectory());
		if (!tempExistTest.exists()) {
			LExceptionPitcher.throwLFileUploadException("FRM_FUP_003",
					new String[] { fup.getTemporaryDirectory() }, getClass(),
					"initRequest()");
		}

		// parseRequest consumes the request body, so it can succeed only once per request.
		fileItems = upload.parseRequest(req);

		Iterator iter = null;
		FileItem item = null;
		try {
			iter = fileItems.iterator();

			while (iter.hasNext()) {
				item = (FileItem) iter.next();

				// Form fields go to formInfos. File parts go to onlyFileItems, including file
				// inputs that were left empty.
				if (item.isFormField()) {
					formInfos.add(new LFormInfo(item, fup.getHeaderEncoding()));
				} else {

					onlyFileItems.add(item);

				}
			}
		} catch (Exception e) {
			// Errors here are logged and not rethrown. Only the item being processed is deleted,
			// and later items are neither sorted nor deleted.
			LLog
					.devon
					.write(LLogUtils
							.toDefaultLogForm(
									getClass().getName(),
									"initRequest()",
									"FRM_FUP_009",
									LLogUtils.getBundleMessage("FRM_FUP_009")
											+ " : " + e));

			if (item != null) {
				LLog.devon
						.write(LLogUtils
								.toDefaultLogForm(
										getClass().getName(),
										"initRequest()",
										"FRM_FUP_010",
										LLogUtils
												.toString(
														"FRM_FUP_010",
														new String[] {
																LFileUtil
																		.getFileNameChop(item
																				.getName()),
																fup
																		.getTemporaryDirectory() })));
				item.delete();
			}

		}
	}

	/**
	 * 디폴트 디렉토리에 파일을 생성한다.
	 * 
	 * @throws Exception
	 */
	public void createFile() throws Exception {
		// An empty string means the policy's target directory is used.
		createFile("");
	}

	/**
	 * 지정된 디렉토리에 파일을 생성한다.
	 * 
	 * @throws Exception
	 */
	public void createFile(String targetDir) throws Exception {

		// On a repeat call, files are never written again; they are either left alone or moved.
		if (isFileCreated) {// 파일이 이미 생성된 경우
			if (fileInfos.size() == 0)// 업로드된 파일이 없을 경우
			{
				return;// 아무것도 하지 않는다.
			} else {
				// 업로드된 파일중 하나에 대한 디렉토리 정보를 얻는다.
				LFileInfo temp = (LFileInfo) fileInfos.get(0);
				// The parent of the first file stands for the location of all uploaded files.
				String oldPath = LFileUtil.getRemoveLeadingSeperator(temp
						.getFile().getParent());

				// An empty targetDir keeps the files where they are.
				if (oldPath.equals(targetDir) || "".equals(targetDir))// 이미 같은
																		// 곳에
																		// 있거나,
																		// targetDir
																		// 가
																		// 주어지지
																		// 않은 경우
				{
					return;
				} else {
					// 다른 곳에 있거나,다른 targetDir 을 요청한 경우
					for (int i = 0; i < fileInfos.size(); i++) {
						LFileInfo fileInfo = (LFileInfo) fileInfos.get(i);
						File oldFile = fileInfo.getFile();
						String tempName = oldFile.getName();
						File newFile = new File(targetDir, tempName);
						if (oldFile.renameTo(newFile)) {
							fileInfo.setFile(newFile);
						}
					}// end for
					return;

				}// end else

			}// end else
		}// end if isFileCreated

		// targetDir setting ( fup Changing)
		if (LNullUtils.notNone(targetDir)) {
			fup.setTargetDirectory(targetDir);
		}

		// From here on targetDir is the policy's value, so an empty argument falls back to it.
		targetDir = fup.getTargetDirectory();
		// Target Directory Existence Checking - start

		File existTest = new File(targetDir);

		// A missing target directory fails with FRM_FUP_002 before any file is written.
		if (!existTest.exists()) {
			LExceptionPitcher.throwLFileUploadException("FRM_FUP_002",
					new String[] { targetDir }, getClass(),
					"createFile(String targetDir)");
		}
		// Target Directory Existence Checking - end

		Iterator iter = onlyFileItems.iterator();
		FileItem item = null;
		File file = null;

		// 파일 이동시 문제 발생시 기존 이동된 파일시스템을 원상태로 돌리기 위한 버퍼
		ArrayList cleanupBuffer = new ArrayList();

		try {
			while (iter.hasNext()) {
				item = (FileItem) iter.next();

				// An empty name means a file input with nothing selected. It is skipped, so it
				// gets no LFileInfo and no zero-size check.
				if (item.getName().length() == 0) {
					continue;
				}

				// File Policy 준수 [Size - zeroAllow]Checking - start
				if (!fup.getZeroAllow() && item.getSize() <= 0) {
					LExceptionPitcher.throwLFileSizeZeroException(
							"FRM_FUP_004", new String[] { item.getName() },
							getClass(), "createFile(String targetDir)()");
				}

				File target = new File(LFileUtil.getCompleteLeadingSeperator(targetDir)
						+ LFileUtil.getFileNameChop(item.getName()));
				// A policy that refuses the name, by false or by its exception, leaves file null,
				// so the cleanup below never deletes a file of that name this call did not write.
				file = null;

				// 파일 이동
				if (fup.accept(target)) {
					// The policy may return a different File so an existing file is not
					// overwritten. The write goes to that File.
					file = fup.getConflictSafeFile(target);

					item.write(file);// 파일이동

					fileInfos.add(new LFileInfo(item, file));

					// 파일 이동 추가시 기존 이동 파일 정보 추가
					cleanupBuffer.add(file);
				} else {
					// 정책에 맞지 않는 파일은 예외 발생
					LExceptionPitcher.throwLFilePolicyException("FRM_FUP_001",
							new String[] { item.getName() }, getClass(),
							"initRequest()");
				}
			}// end while
		} // end try
		catch (Exception e) {
			// On any failure, temporary data of items not yet reached is deleted, files written by
			// this call are deleted, and the exception is rethrown.
			String className = getClass().getName();

			FileItem item2 = null;

			while (iter.hasNext()) {
				item2 = (FileItem) iter.next();

				item2.delete();

				if (file != null) {
					boolean result = file.delete();
					if (result == true) {
						LLog
								.devon
								.write(LLogUtils
										.toDefaultLogForm(
												className,
												"createFile(String targetDir))",
												"FRM_FUP_011",
												LLogUtils
														.toString("FRM_FUP_011",
																new String[] { file
																		.getAbsolutePath() })));
					} else {
						LLog
								.devon
								.write(LLogUtils
										.toDefaultLogForm(
												className,
												"createFile(String targetDir))",
												"FRM_FUP_012",
												LLogUtils
														.toString("FRM_FUP_012",
																new String[] { file
																		.getAbsolutePath() })));
					}
				}
			}

			// Removes every file written by this call, in the order it was written.
			Iterator i = cleanupBuffer.iterator();
			while (i.hasNext()) {
				file = (File) i.next();
				boolean result = file.delete();

				if (result == true) {
					LLog
							.devon
							.write(LLogUtils
									.toDefaultLogForm(
											className,
											"createFile(String targetDir))",
											"FRM_FUP_011",
											LLogUtils
													.toString("FRM_FUP_011",
															new String[] { file
																	.getAbsolutePath() })));
				} else {
					LLog
							.devon
							.write(LLogUtils
									.toDefaultLogForm(
											className,
											"createFile(String targetDir))",
											"FRM_FUP_012",
											LLogUtils
													.toString("FRM_FUP_012",
															new String[] { file
																	.getAbsolutePath() })));
				}
			}

			// The original exception is rethrown, so isFileCreated stays false.
			fileInfos.clear();
			throw e;
		}// end catch

		// Reached only when every item was written or skipped.
		isFileCreated = true;
	}// end method

	/**
	 * createFile 명령이 수행되지 않은 경우 임시로 저장된 파일을 삭제한다.
	 */
	public void removeTemporaryFiles() {
		// Does nothing after a successful createFile.
		if (!isFileCreated) {
			Iterator iter = onlyFileItems.iterator();
			FileItem item = null;

			while (iter.hasNext()) {
				item = (FileItem) iter.next();
				item.delete();
			}
		}
	}

	/**
	 * Returns the first match in submission order, or null when the name is absent. A null name
	 * throws NullPointerException.
	 */
	public String getParameter(String name) {
		Iterator iter = formInfos.iterator();
		while (iter.hasNext()) {
			LFormInfo item = (LFormInfo) iter.next();
			if (name.equals(item.getFieldName())) {
				return item.getFieldValue();
			}
		}
		return null;
	}

	/**
	 * Returns an empty array when no field has this name.
	 */
	public String[] getParameterValues(String name) {
		ArrayList al = new ArrayList();

		Iterator iter = formInfos.iterator();
		while (iter.hasNext()) {
			LFormInfo item = (LFormInfo) iter.next();
			if (name.equals(item.getFieldName())) {
				al.add(item.getFieldValue());
			}
		}

		return (String[]) al.toArray(new String[al.size()]);
	}

	/**
	 * Returns the values of all form fields in submission order, regardless of name.
	 */
	public String[] getParameterValues() {
		ArrayList al = new ArrayList();

		Iterator iter = formInfos.iterator();
		while (iter.hasNext()) {
			LFormInfo item = (LFormInfo) iter.next();
			al.add(item.getFieldValue());

		}

		return (String[]) al.toArray(new String[al.size()]);
	}

	public Enumeration getParameterNames() {
		Vector names = new Vector();
		Iterator iter = formInfos.iterator();
		while (iter.hasNext()) {
			LFormInfo item = (LFormInfo) iter.next();
			names.add(item.getFieldName());
		}
		return names.elements();
	}

	/**
	 * Returns the internal list itself, so a caller's changes affect later lookups.
	 */
	public List getParameters() {
		return formInfos;
	}

	/**
	 * Calling this before createFile only logs FRM_FUP_013, and the lookup still runs against
	 * fileInfos.
	 */
	public LFileInfo getFileInfo(String name) {
		if (!isFileCreated) {
			LLog
					.devon
					.write(LLogUtils.toDefaultLogForm(getClass().getName(),
							"getFileInfo(String name)", "FRM_FUP_013",
							LLogUtils.getBundleMessage("FRM_FUP_013")));
		}

		Iterator iter = fileInfos.iterator();
		while (iter.hasNext()) {
			LFileInfo item = (LFileInfo) iter.next();
			if (name.equals(item.getFieldName())) {
				return item;
			}
		}
		return null;
	}

	public LFileInfo[] getFileInfos(String name) {
		if (!isFileCreated) {
			LLog.devon.write(LLogUtils.toDefaultLogForm(getClass().getName(),
					"getFileInfos(String name)", "FRM_FUP_013", LLogUtils
							.getBundleMessage("FRM_FUP_013")));
		}

		ArrayList al = new ArrayList();
		Iterator iter = fileInfos.iterator();
		while (iter.hasNext()) {
			LFileInfo item = (LFileInfo) iter.next();
			if (name.equals(item.getFieldName())) {
				al.add(item);
			}
		}

		return (LFileInfo[]) al.toArray(new LFileInfo[al.size()]);
	}

	public LFileInfo[] getFileInfos() {
		if (!isFileCreated) {
			LLog.devon.write(LLogUtils.toDefaultLogForm(getClass().getName(),
					"getFileInfos()", "FRM_FUP_013", LLogUtils
							.getBundleMessage("FRM_FUP_013")));
		}

		return (LFileInfo[]) fileInfos.toArray(new LFileInfo[fileInfos.size()]);
	}

	public Enumeration getFileInfoNames() {
		if (!isFileCreated) {
			LLog.devon.write(LLogUtils.toDefaultLogForm(getClass().getName(),
					"getFileInfoNames()", "FRM_FUP_013", LLogUtils
							.getBundleMessage("FRM_FUP_013")));
		}

		Vector names = new Vector();
		Iterator iter = fileInfos.iterator();
		while (iter.hasNext()) {
			LFileInfo item = (LFileInfo) iter.next();
			names.add(item.getFieldName());
		}
		return names.elements();
	}

	public List getFileInfoList() {
		if (!isFileCreated) {
			LLog.devon.write(LLogUtils.toDefaultLogForm(getClass().getName(),
					"getFileInfoList()", "FRM_FUP_013", LLogUtils
							.getBundleMessage("FRM_FUP_013")));
		}

		// Returns the internal list itself, not a copy.
		return fileInfos;
	}

	/**
	 * 업로드된 파일들을 삭제한다.
	 * 
	 */
	public void removeUploadedFiles() {
		// Deletes the files on disk only. fileInfos keeps its entries and delete results are not
		// checked.
		LFileInfo[] files = getFileInfos();
		for (int idx = 0; idx < files.length; idx++) {
			files[idx].getFile().delete();
		}
	}
}
