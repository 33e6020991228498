package raltevan.service.control.concurrency;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

/**
 * 제한한 요청수를 초과할 경우의 서비스 실패 방법이 정의 되어 있지 않은
 * 서블릿 필터를 정의한다. 이 클래스를 상속하여 서비스 요청이 실패할 경우의
 * 동작을 정의해야 한다.<br><br>
 */
public abstract class LAbstractConcurrencyFilter implements Filter {
	
	/**
	 * [구현하지 않음]<br>
	 * 필터를 초기화 한다.
	 */
	public void init(FilterConfig config) throws ServletException {
		// do nothing
	}//end init(FilterConfig config)
	
	/**
	 * [구현하지 않음]<br>
	 * 필터를 소멸시킨다.
	 */
	public void destroy() {
		// do nothing
	}//end destroy()
	
	/**
	 * 서비스 요청을 검사한다. 요청 가능하면 요청을 수행하고,
	 * 요청 불가능하면 서비스 실패에 대한 처리 로직을 통해 서비스를 실패하도록 한다.<br>
	 * processDeny() 메소드에 두 가지 방향으로 결정하도록 서비스 실패 처리 로직을 넣을 수 있다.<br>
	 * (1) 서비스 실패 화면 요청<br>
	 * (2) 에러 발생<br>
	 * 
	 * @param req HTTP Servlet 요청 정보
	 * @param res HTTP Servlet 응답 정보
	 * @param chain 필터 체인 
	 * @throws IOException - 입출력 예외
	 * @throws ServletException - 서블릿 예외
	 */
	public void doFilter(ServletRequest req, ServletResponse res, FilterChain chain)
	throws IOException, ServletException {
		// The service id is the key that concurrency rules are matched against.
		String serviceId = getServiceId(req, res);
		// For an allowed result, checkService has already raised the count of every matching rule.
		// These counts must be released exactly once.
		LConcurrencyResult result = LConcurrencyControl.getInstance().checkService(serviceId);
		if (result.isAllowed()) {
			try {
				chain.doFilter(req, res);
			} catch (IOException e) {
				throw e;
			} catch (ServletException e) {
				throw e;
			} finally {
				// Runs after the chain both on success and on any exception, runtime ones
				// included, so the slots are always returned.
				LConcurrencyControl.getInstance().release(result);
			}
		} else {
			// A denied request never reaches the chain and raised no counts, so nothing is
			// released. The subclass decides what the response is.
			processDeny(req, res, result);
		}
	}//end doFilter(ServletRequest req, ServletResponse res, FilterChain chain)
	
	/** 
	 * 서비스 요청 실패에 대한 처리를 한다. 구현에 따라 서비스 요청에 대한 응답으로<br>
	 * (1) 메시지 포워딩<br>
	 * (2) 에러 발생<br>
	 * 을 한다.
	 * 
	 * @param req request
	 * @param res response
	 * @param result concurrency 처리 결과
	 * @throws IOException - 입출력 예외
	 * @throws ServletException - 서블릿 예외
	 */
	public abstract void processDeny(
		ServletRequest req, 
		ServletResponse res, 
		LConcurrencyResult result
	) throws IOException, ServletException;
	
	/**
	 * 요청 URI에서 context path를 뺀 부분을 서비스 이름으로 반환한다.
	 * 즉 context path가 "/view"이고 "/view/login.do" 같은 형태로 넘어오는 경우는 "/login.do" 라는 이름을 서비스 이름으로 가진다.
	 * 
	 * @param req request
	 * @param res response
	 * @return 서비스 이름
	 */
	protected String getServiceId(ServletRequest req, ServletResponse res) {
		String uri = ((HttpServletRequest) req).getRequestURI();
		String contextPath = ((HttpServletRequest) req).getContextPath();
		// "/view/login.do" with context "/view" gives "/login.do". In the root context the context
		// path is empty and the whole URI becomes the id.
		String serviceId = uri.substring(contextPath.length()); // context path를 뺀 요청 서비스 추출
		return serviceId;
	}//end getServiceId(ServletRequest req, ServletResponse res)
	
}//end LAbstractConcurrencyFilter
