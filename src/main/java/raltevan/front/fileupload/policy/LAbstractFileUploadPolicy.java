package raltevan.front.fileupload.policy;

import devon.core.config.LConfiguration;
import devon.core.exception.DevonException;
import devon.core.util.LConfigUtil;
import devon.core.util.file.LFileUtil;
import devon.core.util.locale.LLocale;

import raltevan.front.fileupload.LFileUploadException;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * <pre>
 * File Upload Policy를 위한 기본 추상 클래스이다.
 * 
 * 이 클래스는 policy를 설정하기 위해 설정 파일을 읽는다.
 * 
 * public abstract class LAbstractFileUploadPolicy implements LFileUploadPolicyIF
 * 
 *        <<LFileUploadPolicyIF>>
 *               /\
 *       --------------------
 *     	 |
 *     	 |
 *     LAbstractFileUploadPolicy 
 *   - 설정 가능한 최대 업로드 크기를 정의
 *         
 *   - 설정 가능한 임시디렉토리를 정의
 *     
 *   - 설정 가능한 업로드 폴더를 정의
 * 		  이때, {date:형식} 을 이용해서 현재 날짜로 치환되는 디렉토리를 설정할 수 있다.
 *     
 *   - 설정 가능한 헤더 인코딩을 정의 
 *     
 *   - zero byte의 허용 여부를 정의
 * 
 *          
 * </pre>     
 *                   
 */
public abstract class LAbstractFileUploadPolicy implements LFileUploadPolicyIF {

    /**
     * Needed because LFileUploadPolicyIF extends Serializable.
     */
    private static final long serialVersionUID = -3161324736453401827L;

    /**
     * Shared keys sit directly under this prefix and apply to every policy. Per-policy keys are
     * built as CONFIG_PREFIX + config + suffix, so config "image" reads
     * "/devon/framework/front/upload/policy<image>/maxsize".
     */
    private static final String CONFIG_COMMON_PREFIX =
            "/devon/framework/front/upload/";

    private static final String CONFIG_PREFIX =
            "/devon/framework/front/upload/policy<";

    private static final String CONFIG_COMMON_TARGET_DIRECTORY =
            "target-directory";

    private static final String CONFIG_TARGET_DIRECTORY =
            ">/target-directory";

    private static final String CONFIG_COMMON_MAX_SIZE = "maxsize";

    private static final String CONFIG_MAX_SIZE = ">/maxsize";

    private static final String CONFIG_COMMON_FILE_MAX_SIZE = "file-maxsize";

    private static final String CONFIG_FILE_MAX_SIZE = ">/file-maxsize";

    private static final String CONFIG_COMMON_SIZE_THRESHOLD = "size-threshold";

    private static final String CONFIG_SIZE_THRESHOLD = ">/size-threshold";

    private static final String CONFIG_COMMON_ZERO_ALLOW = "zero-allow";

    private static final String CONFIG_ZERO_ALLOW = ">/zero-allow";

    private static final String CONFIG_COMMON_TEMPORARY_DIRECTORY =
            "temporary-directory";

    private static final String CONFIG_TEMPORARY_DIRECTORY =
            ">/temporary-directory";

    private static final String CONFIG_COMMON_HEADER_ENCODING =
            "header-encoding";

    private static final String CONFIG_HEADER_ENCODING = ">/header-encoding";

    private static final String CONFIG_COMMON_PROGRESS_LISTENER =
            "progress-listener-class";

    private static final String CONFIG_PROGRESS_LISTENER =
            ">/progress-listener-class";

    /**
     * -1 is only the fallback when neither the shared key nor the policy key is set; this class
     * never checks it.
     */
    private static final long DEFAULT_MAX_SIZE = -1;

    private static final long DEFAULT_FILE_MAX_SIZE = -1;

    /**
     * Fallback threshold of 4096 bytes, used when neither config level sets one.
     */
    private static final int DEFAULT_SIZE_THRESHOLD = 4096;

    /**
     * These defaults are evaluated once, when the class loads. A later change to the system
     * properties or the configured encoding does not reach them.
     */
    private static final String DEFAULT_HEADER_ENCODING =
            LConfigUtil.getEncoding();

    private static final String DEFAULT_TEMPORARY_DIRECTORY =
            System.getProperty("java.io.tmpdir");

    private static final boolean DEFAULT_ZERO_ALLOW = true;

    private static final String DEFAULT_TARGET_DIRECTORY =
            System.getProperty("user.home");

    private long maxSize;

    private long commonMaxSize;

    private long fileMaxSize;

    private long commonFileMaxSize;

    private int sizeThreshold;

    private int commonSizeThreshold;

    private String headerEncoding;

    private String commonHeaderEncoding;

    private String temporaryDirectory;

    private String commonTemporaryDirectory;

    private String targetDirectory;

    private String commonTargetDirectory;

    private boolean zeroAllow;

    private boolean commonZeroAllow;

    private String progressListener;

    private String commonProgressListener;

    // 인자 없는 생성을 막아서, 상속받는 클래스가
    // config 이름을 받는 생성자를 사용하도록 한다.
    private LAbstractFileUploadPolicy() {

    }

    /**
     * 이 생성자는 설정값을 읽기 위해 explicit(명시적)하게 사용되어야 한다.
     * 
     * @param config config name(config.xml에 설정됨)
     * @throws LFileUploadException exception
     */
    public LAbstractFileUploadPolicy(String config)
            throws LFileUploadException {
        // loadConfig is public and overridable, so an override runs here before the subclass's own
        // field initializers have run.
        this.loadConfig(config);
    }

    /**
     * 필요한 설정값을 읽고 업로드 정책으로 설정한다.
     * 
     * @param config config name(config.xml에 설정됨)
     * @throws LFileUploadException exception
     * 
     * @see raltevan.front.fileupload.policy.LFileUploadPolicyIF#loadConfig(java.lang.String)
     */
    public void loadConfig(String config) throws LFileUploadException {

        try {
            LConfiguration conf = LConfiguration.getInstance();

            // The shared values must be read before the per-policy ones because they serve as the
            // per-policy defaults. Reordering would make every per-policy fallback the field's
            // zero value or null.
            this.commonMaxSize =
                    conf.getLong(CONFIG_COMMON_PREFIX + CONFIG_COMMON_MAX_SIZE,
                            DEFAULT_MAX_SIZE);
            this.commonFileMaxSize =
                    conf.getLong(CONFIG_COMMON_PREFIX
                            + CONFIG_COMMON_FILE_MAX_SIZE, DEFAULT_FILE_MAX_SIZE);
            this.commonSizeThreshold =
                    conf.getInt(CONFIG_COMMON_PREFIX
                            + CONFIG_COMMON_SIZE_THRESHOLD, DEFAULT_SIZE_THRESHOLD);
            this.commonHeaderEncoding =
                    conf.getString(CONFIG_COMMON_PREFIX
                            + CONFIG_COMMON_HEADER_ENCODING, DEFAULT_HEADER_ENCODING);
            this.commonTemporaryDirectory =
                    conf.getString(CONFIG_COMMON_PREFIX
                            + CONFIG_COMMON_TEMPORARY_DIRECTORY,
                            DEFAULT_TEMPORARY_DIRECTORY);
            this.commonTargetDirectory =
                    conf.getString(CONFIG_COMMON_PREFIX
                            + CONFIG_COMMON_TARGET_DIRECTORY,
                            DEFAULT_TARGET_DIRECTORY);
            this.commonZeroAllow =
                    conf.getBoolean(CONFIG_COMMON_PREFIX + CONFIG_COMMON_ZERO_ALLOW,
                            DEFAULT_ZERO_ALLOW);
            // With no shared key, the fallback is null, so a policy has a listener only if some
            // level names one.
            this.commonProgressListener =
                    conf.getString(CONFIG_COMMON_PREFIX
                            + CONFIG_COMMON_PROGRESS_LISTENER, null);

            // Each per-policy key overrides its shared counterpart; an absent key inherits the
            // shared value.
            this.maxSize =
                    conf.getLong(CONFIG_PREFIX + config + CONFIG_MAX_SIZE,
                            this.commonMaxSize);
            this.fileMaxSize =
                    conf.getLong(CONFIG_PREFIX + config + CONFIG_FILE_MAX_SIZE,
                            this.commonFileMaxSize);
            this.sizeThreshold =
                    conf.getInt(CONFIG_PREFIX + config + CONFIG_SIZE_THRESHOLD,
                            this.commonSizeThreshold);
            this.headerEncoding =
                    conf.getString(CONFIG_PREFIX + config + CONFIG_HEADER_ENCODING,
                            this.commonHeaderEncoding);
            this.temporaryDirectory =
                    conf.getString(CONFIG_PREFIX + config + CONFIG_TEMPORARY_DIRECTORY,
                            this.commonTemporaryDirectory);
            this.targetDirectory =
                    conf.getString(CONFIG_PREFIX + config + CONFIG_TARGET_DIRECTORY,
                            this.commonTargetDirectory);
            this.zeroAllow =
                    conf.getBoolean(CONFIG_PREFIX + config + CONFIG_ZERO_ALLOW,
                            this.commonZeroAllow);
            this.progressListener =
                    conf.getString(CONFIG_PREFIX + config + CONFIG_PROGRESS_LISTENER,
                            this.commonProgressListener);

        } catch (DevonException devonException) {
            // Only DevonException is converted, and its code and message are kept. Other runtime
            // failures from the config lookup propagate unchanged.
            throw new LFileUploadException(devonException.getCode(),
                    devonException.getMessage(), devonException);
        }

    }

    /**
     * 업로드된 임시파일의 accept 여부를 판단한다.
     * 
     * @param file 임시업로드된 파일
     * @return boolean  accept 여부
     * @throws Exception exception
     */
    public abstract boolean accept(File file) throws Exception;

    /**
     * 파일명으로 target 디렉토리에 저장할 때의 이슈(덮어쓰기 등)를 해결하기 위해
     * 적절한 파일명으로 반환한다.
     * 이 과정에서 정책상으로 불법한 file이 전달된 경우는 Exception을 발생한다.
     * 
     * 파일명 변환규칙은 업로드정책마다 달라진다.
     * 
     * 
     * @param file 원본 파일
     * @return file policy적용 파일
     * @throws Exception exception
     */
    public abstract File getConflictSafeFile(File file) throws Exception;

    /**
     * 업로드된 파일의 header 인코딩 설정값을 가져온다.
     * 
     * @return encoding
     */
    public String getHeaderEncoding() {
        return this.headerEncoding;
    }

    /**
     * 업로드된 파일이 들어갈 위치를 가져온다.
     * 
     * @return target 디렉토리
     */
    public String getTargetDirectory() {
        // This runs on every call, so date placeholders take the current date each time and the
        // directory may be created on any call. A trailing separator is ensured before the
        // placeholders are substituted.
        return getFileDirectory(LFileUtil.getCompleteLeadingSeperator(this.targetDirectory));
    }

    /** {}로 감싼 키워드를 찾는 패턴 */
    protected static final Pattern pattern = Pattern.compile("\\{(.*?)\\}");

    /**
     * 
     * <pre>
     * {}로 표현된 키워드가 있는 파일명-디렉토리는, {}에 매핑되는 다른 값으로 치환되고,
     * 해당 디렉토리가 없을경우, 생성하도록 한다.
     * 
     * 
     * </pre>
     *
     * @param completeLeadingSeperator 구분자로 끝나는 디렉토리 경로
     * @return 키워드가 치환된 디렉토리 경로
     */
    protected String getFileDirectory(String completeLeadingSeperator) {
        // Placeholder rule: "{date:fmt}" becomes the current date formatted with fmt in LLocale's
        // locale. Any other "{x}" becomes the literal text x. For example, "/up/{date:yyyyMM}/"
        // becomes "/up/" followed by six digits and "/".
        StringBuffer strBuffer = new StringBuffer();
        Matcher matcher = pattern.matcher(completeLeadingSeperator);
        // This stays false when no placeholder matched. Paths without placeholders are then
        // returned unchanged and no directory is created.
        boolean fileExist = false;

        while (matcher.find()) {
            String part = matcher.group(1);
            if (part.startsWith("date:")) {
                // date: 뒤의 형식으로 현재 날짜를 만들어 대체한다.
                part =
                        new SimpleDateFormat(part.substring(5), LLocale.getLocale()).format(new Date());
            }
            // The check looks at the character before the current match. When that character is
            // not '/', a '/' is inserted before the replacement. A match at the very start of the
            // path gets no '/'.
            int braceIndex = matcher.start();
            if (braceIndex > 0 && !completeLeadingSeperator.substring(braceIndex - 1, braceIndex).equals("/")) {
                part = "/" + part;
            }
            fileExist = true;
            matcher.appendReplacement(strBuffer, part);
        }
        matcher.appendTail(strBuffer);

        // 치환된 디렉토리가 없을 경우 디렉토리를 생성한다.
        if (fileExist) {
            // mkdirs also creates missing parent directories; its boolean result is not checked.
            File newFile = new File(strBuffer.toString());
            if (!newFile.exists()) {
                newFile.mkdirs();
            }
        }

        return strBuffer.toString();

    }

    /**
     * 임시파일이 들어갈 위치를 가져온다.
     * 
     * @return 임시디렉토리
     */
    public String getTemporaryDirectory() {
        // Unlike the target directory, this path gets no placeholder substitution and no directory
        // creation.
        return LFileUtil.getRemoveLeadingSeperator(this.temporaryDirectory);
    }

    /**
     * 업로드할 수 있는 최대 파일 사이즈(Byte)를 반환한다(maxsize 전체 업로드할때).
     *
     * @return maxSize
     */
    public long getMaxSize() {
        return this.maxSize;
    }

    /**
     * 파일의 사이즈가 SizeThreshold보다 작으면 메모리를 이용하고, 
     * 크면 tempory directory를 이용한다.
     *
     * @return sizeThreshold
     */
    public int getSizeThreshold() {
        return this.sizeThreshold;
    }

    /**
     * zero byte를 허용할지 여부를 반환한다.
     * 
     * @return zeroAllow 여부
     */
    public boolean getZeroAllow() {
        return this.zeroAllow;
    }

    /**
     * 업로드된 파일의 header 인코딩에 대한 설정을 한다.
     * 
     * @param encode encode
     */
    public void setHeaderEncoding(String encode) {
        this.headerEncoding = encode;
    }

    /**
     * 업로드된 파일이 들어갈 위치를 설정한다.
     * 
     * @param dir 업로드 디렉토리
     */
    public void setTargetDirectory(String dir) {
        // The value set here is processed by getTargetDirectory, so placeholders in it are still
        // substituted and may create directories.
        this.targetDirectory = dir;
    }

    /**
     * 임시파일이 들어갈 위치를 설정한다.
     * 
     * @param dir 임시 디렉토리
     */
    public void setTemporaryDirectory(String dir) {
        this.temporaryDirectory = dir;
    }

    /**
     * 업로드할 수 있는 최대 사이즈를(Byte)를 설정한다.
     * 
     * @param sizeMax sizeMax
     */
    public void setMaxSize(long sizeMax) {
        this.maxSize = sizeMax;
    }

    /**
     * file size의 임계치를 설정한다
     * 
     * @param sizeThreshold sizeThreshold
     */
    public void setSizeThreshold(int sizeThreshold) {
        this.sizeThreshold = sizeThreshold;
    }

    /**
     * 업로드케이시 개별파일의 업로드 사이즈 맥스치
     * @return fileMaxSize
     */
    public long getFileMaxSize() {
        return fileMaxSize;
    }

    /**
     * 업로드케이시 개별파일의 업로드 사이즈 맥스치
     * @param fileMaxSize fileMaxSize
     */
    public void setFileMaxSize(long fileMaxSize) {
        this.fileMaxSize = fileMaxSize;
    }

    /**
     * @return progressListener
     */
    public String getProgressListener() {
        return progressListener;
    }

    /**
     * @param progressListener progressListener
     */
    public void setProgressListener(String progressListener) {
        this.progressListener = progressListener;
    }

}
