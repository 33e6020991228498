package raltevan.service.servicecontrol.result;

import devon.core.exception.DevonException;

/**
 * [설명] : 조건에대한 그룹별 서비스가 처리되거나 튕길때 
 * 처리해줄 명령들을 구현하는  interface
 */ 
public interface LServiceControlResultIF {
	
	/**
	 * [설명] : 조건에대한 결과 처리 메소드
	 * @param request
	 * @param response
	 * @param spec
	 * @throws DevonException
	 */
	public void execute(Object request , Object response , String spec) throws DevonException;
}
