package raltevan.service.control.concurrency;

import raltevan.front.channel.LNavigationMapper;
import raltevan.front.channel.context.LActionContext;
import raltevan.front.channel.interceptor.LAbstractInterceptor;
import raltevan.front.channel.interceptor.LInterceptorChain;

/**
 * 제한한 요청수를 초과할 경우의 서비스 실패 방법이 정의 되어 있지 않은
 * 인터셉터를 정의한다. 이 클래스를 상속하여 서비스 요청이 실패할 경우의
 * 동작을 정의해야 한다.<br><br>
 */
public abstract class LAbstractConcurrencyInterceptor 
extends LAbstractInterceptor {
	
	/**
	 * 요청을 수행한다. 요청 가능하면 요청을 수행하고,
	 * 요청 불가능하면 서비스 실패에 대한 처리 로직을 통해 서비스를 실패하도록 한다.<br>
	 * processDeny() 메소드에 두 가지 방향으로 결정하도록 서비스 실패 처리 로직을 넣을 수 있다.<br>
	 * (1) 서비스 실패 화면 요청<br>
	 * (2) 에러 발생<br>
	 * 
	 * @param chain 인터셉터 체인
	 * @throws Exception 요청 처리 중 발생한 예외
	 */
	public void doIntercept(LInterceptorChain chain) throws Exception {
		String serviceId = getServiceId();
		// An allowed result carries the rule counts already raised, and the finally block lowers
		// them whatever the chain throws.
		LConcurrencyResult result = LConcurrencyControl.getInstance().checkService(serviceId);
		if (result.isAllowed()) {
			try {
				chain.doIntercept();
			} catch (Exception e) {
				throw e;
			} finally {
				LConcurrencyControl.getInstance().release(result);
			}
		} else {
			// The chain is not invoked, and a denied result holds nothing to release.
			processDeny(result);
		}
	}//end doIntercept(LInterceptorChain chain)
	
	/** 
	 * 서비스 요청 실패에 대한 처리를 한다. 구현에 따라 서비스 요청에 대한 응답으로<br>
	 * (1) 메시지 포워딩<br>
	 * (2) 에러 발생<br>
	 * 을 한다.
	 * 
	 * @param result concurrency 처리 결과
	 * @throws Exception 실패 처리 중 발생한 예외
	 */
	public abstract void processDeny(
	LConcurrencyResult result) throws Exception; 
	
	/**
	 * 요청 서비스 이름을 반환한다.
	 * rest 방식 요청이면 "/" + navigation spec + rest action 이름을,
	 * 그렇지 않으면 navigation mapper의 action을 서비스 이름으로 가진다.
	 * 
	 * @return 서비스 이름
	 */
	protected String getServiceId() {
		String serviceId = "";
		// A REST id is "/" + navigation spec + REST action name, joined with no separator in
		// between, and rule patterns have to be written against that form.
		if ("rest".equals(LActionContext.get("raltevan.LActionContext.NavigationType"))) {
			serviceId = new StringBuffer()
				.append("/")
				.append(LActionContext.get("raltevan.LActionContext.NavigationSpec"))
				.append(LActionContext.get("raltevan.LActionContext.RestActionName"))
				.toString();
		} else {
			// For other requests the mapped action is used as the id.
			serviceId = LNavigationMapper.getAction();
		}
		return serviceId;
	}//end getServiceId()
	
}//end LAbstractConcurrencyInterceptor
