package raltevan.service.idgenerator.policy;

import devon.core.exception.DevonException;

/**
 * <p>
 * ID 생성 정책 인터페이스로서 본 프레임웍에서 제공하는 모든 ID 생성 정책 클래스는 이 인터페이스를 구현한다.
 * <p>
 * <p>
 * 사용자가 정의한 모든 ID 생성 정책 클래스는 이 인터페이스를 구현해야 한다.
 * </p>
 */
public interface LIDGeneratorPolicyIF {

    /**
     * 이 ID 생성에 사용할 formatter의 이름을 반환한다.
     * 
     * @return formatter 이름
     */
    public String getFormatter();

    /**
     * 다음 ID를 생성한다.
     * 
     * @return ID 생성 값
     * @throws DevonException 프레임워크 예외
     */
    public String generateNextId() throws DevonException;
}
