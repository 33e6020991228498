package raltevan.front.fileupload.policy;

import raltevan.front.fileupload.LFileUploadException;

import java.io.File;
import java.io.Serializable;

/**
 * <pre>
 * File upload기능을 위해서는 이 인터페이스를 구현 하여야 한다.
 * 
 * LFileUploadPolicyIF
 *         |
 *         |
 *     -------------------
 *     |
 *     |
 *     LAbstractFileUploadPolicy 
 *   - 설정 가능한 최대 업로드 크기를 정의함
 *         
 *   - 설정 가능한 임시디렉토리를 정의함 
 *     
 *   - 설정 가능한 업로드 폴더를 정의함
 *     
 *   - 설정 가능한 헤더 인코딩을 정의함 
 *     
 *   - zero byte의 허용 여부를 정의함 
 *         
 * </pre>
 *                   
 */
public interface LFileUploadPolicyIF extends Serializable {

    /**
     * 정책에 대한 설정값을 읽는다.
     * 
     * @param config config
     * @throws LFileUploadException exception
     */
    void loadConfig(String config) throws LFileUploadException;

    /**
     * 업로드된 파일이 policy에 따라 Accept 가능한지 여부를 판단한다.
     * 
     * @param file 업로드한 파일
     * @return boolean accept 여부
     * @throws Exception Exception
     */
    boolean accept(File file) throws Exception;

    /**
     * 파일명으로 target 디렉토리에 저장할 때의 이슈(덮어쓰기 등)를 해결하기 위해
     * 적절한 파일명으로 반환한다.
     * 이 과정에서 정책상으로 불법한 file이 전달된 경우는 Exception을 발생한다.
     * 
     * 파일명 변환 규칙은 업로드정책마다 달라진다.
     * 
     * 
     * @param file 업로드된 파일
     * @return file 조정된 최종 file정보
     * @throws Exception Exception
     */
    File getConflictSafeFile(File file) throws Exception;

    /**
     * 업로드된 파일의 header 인코딩에 대한 설정값을 반환한다.
     * 
     * @return encoding
     */
    String getHeaderEncoding();

    /**
     * 업로드된 파일이 위치할 디렉토리를 반환한다.
     * 
     * @return 업로드된 파일이 위치할 디렉토리
     */
    String getTargetDirectory();

    /**
     * 업로드된 파일이 위치할 임시 디렉토리를 반환한다.
     * 
     * @return tempDirectory 
     */
    String getTemporaryDirectory();

    /**
     * 업로드 가능한 최대 사이즈를 반환한다.
     * 
     * @return maxSize
     */
    long getMaxSize();

    /**
     * 업로드에 사용될 fileitem factory에서 memory가 해당 사이즈 이상의 값을 읽었을때
     * disk에 적재하는 기준을 반환한다.
     * 
     * @return sizeThreshold
     */
    int getSizeThreshold();

    /**
     * zero byte 파일을 허용할지 여부를 반환한다.
     * 
     * @return zeroAllow 
     */
    boolean getZeroAllow();

    /**
     * 업로드된 파일의 해더에 대한 인코딩을 설정한다.
     * 
     * @param encode encoding
     */
    void setHeaderEncoding(String encode);

    /**
     * 업로드된 파일이 위치할 디렉토리를 설정한다.
     * 
     * @param dir 디렉토리
     */
    void setTargetDirectory(String dir);

    /**
     * 업로드된 파일이 위치할 임시 디렉토리에 대한 설정을 한다.
     * 
     * @param dir 디렉토리
     */
    void setTemporaryDirectory(String dir);

    /**
     * 최대 업로드 가능한 사이즈를 설정한다.
     * 
     * @param maxSize 업로드 가능한 최대 사이즈
     */
    void setMaxSize(long maxSize);

    /**
     * 업로드에 사용될 fileitem factory에서 memory가 해당 사이즈 이상의 값을 읽었을때
     * disk에 적재하는 기준을 정의한다.
     * 
     * @param sizeThreshold sizeThreshold
     */
    void setSizeThreshold(int sizeThreshold);

    /**
    * 업로드케이시 개별파일의 업로드 사이즈 맥스치
    * @return fileMaxSize
    */
    long getFileMaxSize();

    /**
    * 업로드케이시 개별파일의 업로드 사이즈 맥스치
    * @param fileMaxSize fileMaxSize
    */
    void setFileMaxSize(long fileMaxSize);

    /**
    * @return progressListener
    */
    String getProgressListener();

    /**
     * @param progressListener progressListener
     */
    void setProgressListener(String progressListener);

}
