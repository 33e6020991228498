package raltevan.front.fileupload.policy.strategy;

import devon.core.config.LConfiguration;
import devon.core.exception.DevonException;
import devon.core.util.converter.LStringConverter;
import devon.core.util.file.LFileUtil;
import devon.core.util.file.LWildcardAnalyzer;
import devon.core.util.locale.LLocale;

import raltevan.front.fileupload.LExceptionPitcher;
import raltevan.front.fileupload.LFileUploadException;
import raltevan.front.fileupload.policy.LAbstractFileUploadPolicy;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * <pre>
 * 업로드정책 단순형 클래스.
 * 
 * 1. filename-pattern를 통해서, 업로드 파일명정책을 결정할 수 있다.
 * 
 * 2. 업로드 파일의 allow list를 결정한다.
 * 	  만약 업로드 파일이 allow list에 해당하지 않으면, LFileUploadException이 발생함.
 * 
 * 3. 업로드 파일의 deny list를 결정한다.
 * 	  만약 업로드 파일이 deny list에 해당하면, LFileUploadException이 발생함.
 * 	  allow와 deny 중 정확히 하나만 * 이어야 한다.
 * 
 * 4. 파일명 속성
 * 	  {prefix}
 * 	  {ext}, {extension}
 * 	  {date:형식} 
 * 
 * 5. seq-allow가 true이고 같은 이름의 파일이 이미 있으면 순번이 붙는다.
 * 	  (예. page-a.html 이 있으면, page-a[0].html)
 * 
 * </pre>
 *                   
 */
public class LPerfectPolicy extends LAbstractFileUploadPolicy {

    private static final long serialVersionUID = 1016418364338138042L;

    private static final String CONFIG_PREFIX =
            "/devon/framework/front/upload/policy<";

    private static final String CONFIG_FILENAME_PATTERN =
            ">/filename-pattern";

    private static final String CONFIG_ALLOW_PATTERN = ">/allow";

    private static final String CONFIG_DENY_PATTERN = ">/deny";

    private static final String CONFIG_SEQ_ALLOW_PATTERN = ">/seq-allow";

    private static final String DEFULT_FILENAME_PATTERN = "{prefix}.{ext}";

    private static final String DEFULT_ALLOW_PATTERN = "*";

    private static final String DEFULT_DENY_PATTERN = "";

    /**
     * loadExtraConfig keeps these values for the keys this policy does not configure.
     */
    private String filnamePattern = DEFULT_FILENAME_PATTERN;

    private String allow = DEFULT_ALLOW_PATTERN;

    private String deny = DEFULT_DENY_PATTERN;

    // 설정이 없으면 true. true 시, 같은 이름의 파일이 있으면 순번을 붙여서(a[0].jsp) 나오도록 한다.
    // false 시, 순번 없이 같은 이름의 파일을 반환한다.
    private boolean seqAllow = false;

    /**
     * This constructor should be used while explicit(명시적)
     * 
     * @param config config name(config.xml에 설정됨)
     * @throws LFileUploadException exception
     */
    public LPerfectPolicy(String config) throws LFileUploadException {
        // Field initializers run after super(config) returns and before loadExtraConfig, so the
        // configured values are the ones that remain.
        super(config);
        loadExtraConfig(config);
    }

    private void loadExtraConfig(String config)
            throws LFileUploadException {

        try {
            LConfiguration conf = LConfiguration.getInstance();

            this.filnamePattern =
                    conf.getString(CONFIG_PREFIX + config + CONFIG_FILENAME_PATTERN, DEFULT_FILENAME_PATTERN);
            this.allow = conf.getString(CONFIG_PREFIX + config + CONFIG_ALLOW_PATTERN, DEFULT_ALLOW_PATTERN);
            this.deny = conf.getString(CONFIG_PREFIX + config + CONFIG_DENY_PATTERN, DEFULT_DENY_PATTERN);
            this.seqAllow =
                    conf.getBoolean(CONFIG_PREFIX + config
                            + CONFIG_SEQ_ALLOW_PATTERN, true);
        } catch (DevonException e) {
            throw new LFileUploadException(e.getCode(), e.getMessage(), e);
        }

    }

    /**
     * accept check를 수행한다.
     * 
     * @param file 업로드한 파일
     * @return boolean accept 여부
     * @throws LFileUploadException LFileUploadException
     * 
     * @see raltevan.front.fileupload.policy.LFileUploadPolicyIF#accept(java.io.File)
     */
    public boolean accept(File file) throws LFileUploadException {
        // deny와 allow가 둘 다 * 이거나 둘 다 * 가 아닌 경우
        if ((!"*".equals(allow) && !"*".equals(deny))
                || ("*".equals(allow) && "*".equals(deny))) {
            // Exactly one of allow and deny must be "*". Both "*" or neither "*" is a
            // configuration error, whatever the file name.
            LExceptionPitcher.throwLFileUploadException("FRM_FUP_005",
                    this.getClass(),
                    "accept(File file)");
        }
        // allow가 *일때인 경우, deny만 체크한다. 
        if ("*".equals(allow)) {
            // Spaces are stripped before the wildcard is compiled. With allow "*" and deny
            // "*.jsp", "a.jsp" is rejected and "a.txt" is accepted.
            Pattern p =
                    LWildcardAnalyzer.compileWildcardPattern(deny.replaceAll(" ",
                            ""));
            // Only the file name is matched, never the directory part.
            Matcher m = p.matcher(file.getName());
            if (m.matches())
                LExceptionPitcher.throwLFileUploadException("FRM_FUP_006",
                        new String[] { deny, file.getName() },
                        this.getClass(),
                        "accept(File file)");
            return true;
        }
        // deny가 *일때인 경우, allow만 체크한다.
        else if ("*".equals(deny)) {
            Pattern p =
                    LWildcardAnalyzer.compileWildcardPattern(allow.replaceAll(" ",
                            ""));
            Matcher m = p.matcher(file.getName());
            if (!m.matches())
                LExceptionPitcher.throwLFileUploadException("FRM_FUP_007",
                        new String[] { allow, file.getName() },
                        this.getClass(),
                        "accept(File file)");
            return true;
        }
        // deny와 allow가 둘 다 * 가 아닌 경우
        else {
            LExceptionPitcher.throwLFileUploadException("FRM_FUP_005",
                    this.getClass(),
                    "accept(File file)");
        }
        return false;
    }

    /**
     * 파일명으로 target 디렉토리에 저장할 때의 이슈(덮어쓰기 등)를 해결하기 위해
     * 적절한 파일명으로 반환한다.
     * 
     * 파일명 변환규칙은 업로드정책마다 달라진다.
     * 
     * 
     * @param file 원본 파일
     * @return file policy적용 파일
     * 
     * @see raltevan.front.fileupload.policy.LFileUploadPolicyIF#getConflictSafeFile(java.io.File)
     */
    public File getConflictSafeFile(File file) {
        StringBuffer sb = new StringBuffer();
        Matcher matcher = pattern.matcher(this.filnamePattern);

        String filename = file.getName();
        // The name is split at the last dot: "a.tar.gz" gives prefix "a.tar" and ext "gz". With no
        // dot, ext is "", so the default pattern turns "README" into "README.".
        int lastDot = filename.lastIndexOf('.');
        String prefix =
                (lastDot == -1 ? filename : filename.substring(0, lastDot));
        String extension =
                (lastDot == -1 ? "" : filename.substring(lastDot + 1));

        while (matcher.find()) {
            // An unrecognized placeholder such as "{foo}" is replaced by its own text "foo".
            String part = matcher.group(1);

            if ("prefix".equals(part)) {
                part = prefix;
            } else if ("ext".equals(part)) {
                part = extension;
            } else if ("extension".equals(part)) {
                // extension도 ext와 같이 확장자로 치환한다.
                part = extension;
            } else if (part.startsWith("date:")) { // generate date 
                part = getDateFormat(part.substring(5));
            }
            // Quoting keeps a '$' or '\' in a file name from being read as a group reference.
            matcher.appendReplacement(sb,
                    LStringConverter.quoteReplacement(part));
        }
        matcher.appendTail(sb);

        // The new name is placed in the original file's directory, not in the target directory.
        file =
                new File(LFileUtil.getCompleteLeadingSeperator(file.getParent())
                        + sb.toString());

        // adjust sequence
        // file 이 이미 존재하고, 중복 파일 업로드 정책이 true 시
        // 없는 이름이 나올 때까지 filename 뒤에 index를 붙인다.
        if (seqAllow && file.exists()) {
            // Prefix and extension are recomputed from the pattern-applied name, not from the
            // uploaded name.
            filename = file.getName();
            lastDot = filename.lastIndexOf('.');
            prefix =
                    (lastDot == -1 ? filename : filename.substring(0, lastDot));
            extension =
                    (lastDot == -1 ? "" : filename.substring(lastDot + 1));

            // Indices start at 0 and increase until a free name is found. If "page-a.html" and
            // "page-a[0].html" exist, the result is "page-a[1].html". A name without an extension
            // gets a trailing dot, as in "README[0].".
            int count = 0;
            do {
                file =
                        new File(LFileUtil.getCompleteLeadingSeperator(file.getParent())
                                + prefix + "[" + (count) + "]" + "."
                                + extension);
                count++;
            } while (file.exists());
        }

        return file;
    }

    /**
     * 주어진 형식으로 현재 날짜를 반환한다.
     *
     * @param format format
     * @return String 형식화된 날짜 String
     */
    public String getDateFormat(String format) {

        // A new formatter is built on every call, so instances are never shared across threads. An
        // invalid pattern throws IllegalArgumentException.
        SimpleDateFormat dateFormat =
                new SimpleDateFormat(format, LLocale.getLocale());

        return dateFormat.format(new Date());
    }
}
