package raltevan.front.fileupload.policy;

import devon.core.config.LConfiguration;
import devon.core.exception.DevonException;
import devon.core.log.LLog;
import devon.core.log.LLogUtils;
import devon.core.util.LNullUtils;

import raltevan.front.fileupload.LFileUploadException;
import raltevan.front.fileupload.policy.strategy.LPerfectPolicy;

import java.lang.reflect.Constructor;

/**
 * <pre>
 * 파일 업로드 policy 객체를 생성하는 factory 클래스이다.
 * config에 따라 지정된 클래스를 찾아서 해당하는 policy를 생성한다.
 * 생성에 실패하면 "default" 설정의 LPerfectPolicy를 사용한다.
 * 
 * </pre>
 *                   
 */
public class LPolicyFactory {
    /** main config 설정 prefix*/
    private static final String CONFIG_PREFIX =
            "/devon/framework/front/upload/policy<";

    /** main config 설정 postfix*/
    private static final String CONFIG_POSTFIX = ">/class";

    /** main config 설정 */
    private static final String COMMON_CONFIG =
            "/devon/framework/front/upload/class";

    /**
     * 인스턴스 생성을 막는다.
     */
    private LPolicyFactory() {

    }

    /**
     * Policy 클래스를 생성하고 반환한다.
     * 
     * @param config config name(config.xml에 설정됨)
     * @return LFileUploadPolicyIF
     * @throws LFileUploadException 설정값을 읽을 수 없는 경우 Exception이 발생함.
     */
    public static LFileUploadPolicyIF createPolicy(String config)
            throws LFileUploadException {
        String policyClassName = null;
        LFileUploadPolicyIF fup = null;
        try {
            LConfiguration conf = LConfiguration.getInstance();
            // A policy class must declare a public constructor taking the config name as its only
            // String argument. Otherwise getConstructor fails and the fallback policy is used.
            Class[] classParam = { java.lang.String.class };
            // The thread context class loader lets class names visible to the running application
            // resolve.
            ClassLoader classLoader =
                    Thread.currentThread().getContextClassLoader();

            Class policyClass = null;

            String className =
                    conf.get(CONFIG_PREFIX + config + CONFIG_POSTFIX);
            // A class named for this specific policy takes precedence over the shared class key.
            if (!LNullUtils.isNone(className)) {
                policyClassName = className;
                policyClass = classLoader.loadClass(policyClassName);
            } else {
                policyClassName = conf.get(COMMON_CONFIG);
                policyClass =
                        classLoader.loadClass(policyClassName);
            }

            Constructor classConstructor =
                    policyClass.getConstructor(classParam);
            Object[] params = { config };
            fup =
                    (LFileUploadPolicyIF)classConstructor.newInstance(params);
        } catch (DevonException devonException) {
            throw new LFileUploadException(devonException.getCode(),
                    devonException.getMessage(), devonException);
        } catch (Exception exception) {
            // policyClassName is still null in the message when the failure happened before a
            // class name was read.
            LLog.devon.write(LLogUtils.toDefaultLogForm(LPolicyFactory.class.getName(),
                    "createPolicy(String config)",
                    "FRM_FUP_008",
                    LLogUtils.toString("FRM_FUP_008",
                            new String[] { policyClassName })
                            + " : "
                            + exception));
            
            // The fallback reads the "default" policy entries. If that construction also fails,
            // its LFileUploadException propagates to the caller.
            fup = new LPerfectPolicy("default");
            
        }

        return fup;
    }
}
