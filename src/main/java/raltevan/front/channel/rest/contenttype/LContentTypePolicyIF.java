package raltevan.front.channel.rest.contenttype;

import devon.core.exception.DevonException;

/**
 * <PRE>
 * 1. Function : 컨텐츠 처리 정책 인터페이스
 * 2. FileName : LContentTypePolicyIF.java
 * 3. Comment  : Controller and REST 컨텐츠 처리 정책 구현을 위한 인터페이스
 * </PRE>
 */
public interface LContentTypePolicyIF {
	/**
	 * 요청의 컨텐츠 타입을 반환하는 메소드.
	 *
	 * @return String 컨텐츠 타입
	 */
	public abstract String getInContentType() throws DevonException;

	/**
	 * 응답의 컨텐츠 타입을 반환하는 메소드.
	 *
	 * @return String 컨텐츠 타입
	 */
	public abstract String getOutContentType() throws DevonException;
	
	
}
