package raltevan.front.channel.rest.contenttype;

import devon.core.config.LConfiguration;
import devon.core.exception.DevonException;
import devon.core.util.LClassUtils;

/**
 * <PRE>
 * 1. Function : LContentTypePolicyIF 팩토리 클래스
 * 2. FileName : LContentTypePolicyFactory.java
 * 3. Comment  : LContentTypePolicyIF를 구현한 정책 클래스를 생성하는 팩토리 클래스.
 * </PRE>
 */
public class LContentTypePolicyFactory {
	private static final String COMMON_CONFIG = "/devon/framework/front/content-type-class";

	/**
	 * LContentTypePolicyFactory 생성자 class 클래스 내의 메소드는 전부 static 하게 동작하게 되므로, 생성자를 막는다.
	 */
	private LContentTypePolicyFactory() {
	}

	/**
	 * 컨텐츠 타입 처리 정책 객체를 생성하는 메소드
	 * 설정의 content-type-class 값으로 생성하며, 실패하면 기본 정책을 사용한다.
	 *
	 * @return LContentTypePolicyIF
	 * @throws DevonException
	 */
	public static LContentTypePolicyIF createPolicy() throws DevonException {
		// Only a DevonException, whether from reading the configuration or from instantiating the
		// class, falls back to the default policy. Every call returns a new instance.
		String className = null;
		LContentTypePolicyIF policy = null;

		try {
			LConfiguration conf = LConfiguration.getInstance();
			className = conf.get(COMMON_CONFIG);
			policy = (LContentTypePolicyIF) LClassUtils.getInstance(className, LContentTypePolicyIF.class);
		} catch (DevonException le) {
			policy = new LDefaultContentTypePolicy();
		}

		return policy;
	}
}
