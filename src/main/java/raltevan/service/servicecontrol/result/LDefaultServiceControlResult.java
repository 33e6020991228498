package raltevan.service.servicecontrol.result;

import devon.core.exception.DevonException;
import devon.core.exception.LExceptionPitcher;

import java.io.IOException;

import javax.servlet.http.HttpServletResponse;

/**
 * [설명] : 거부된 서비스 요청에 403 (Forbidden) 을 응답하는 기본 결과 처리 클래스
 * <p>
 * The default of /devon/service-control/global/result-class. The deny message (the titles and
 * messages of the conditions that denied, or the global default message) is sent as the error
 * message.
 * </p>
 */
public class LDefaultServiceControlResult implements LServiceControlResultIF {

	public void execute(Object request, Object response, String spec) throws DevonException {
		try {
			((HttpServletResponse) response).sendError(HttpServletResponse.SC_FORBIDDEN, spec);
		} catch (IOException e) {
			LExceptionPitcher.throwDevonException("FRM_CTR_031", getClass(),
					"execute(Object request, Object response, String spec)", e);
		}
	}
}
