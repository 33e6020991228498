package raltevan.front.channel.rest.contenttype;

import devon.core.exception.DevonException;
import devon.core.exception.LExceptionPitcher;
import devon.core.util.LNullUtils;
import devon.core.util.file.LWildcardAnalyzer;

import raltevan.front.channel.context.LActionContext;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

public class LDefaultContentTypePolicy implements LContentTypePolicyIF{
	public static final String XML_MEDIA_TYPE = "application/xml;text/xml;application/*+xml"; 
	public static final String JSON_MEDIA_TYPE = "application/json"; 
	public static final String HTML_MEDIA_TYPE = "text/html";
	
	/**
	 * contentType을 와일드카드 패턴과 비교하여 알맞는 mediaType을 반환하는 메소드
	 *
	 * @param contentType String contentType or accept
	 * @return String Mediatype
	 */
	protected static String getMatchedType(String contentType) {
		String matchedType = null;

		if (LNullUtils.isNone(contentType) || "*/*".equals(contentType)) {
			matchedType = "devon.accept.none";
		}else{
			String[] list = contentType.split(",");
			
			Pattern xmlPattern = LWildcardAnalyzer.compileWildcardPattern(XML_MEDIA_TYPE);
			Pattern jsonPattern = LWildcardAnalyzer.compileWildcardPattern(JSON_MEDIA_TYPE);
			Pattern htmlPattern = LWildcardAnalyzer.compileWildcardPattern(HTML_MEDIA_TYPE);
			
			for (int i = 0; i < list.length; i++) {
				String temp = list[i];
				
				temp = temp.trim();

				Matcher matcher = xmlPattern.matcher(temp);
				if(matcher.find()){
					matchedType = "devon.accept.xml";
					break;
				}
				
				matcher = jsonPattern.matcher(temp);
				if(matcher.find()){
					matchedType = "devon.accept.json";
					break;
				}
				
				matcher = htmlPattern.matcher(temp);
				if(matcher.find()){
					matchedType = "devon.accept.html";
					break;
				}
			}
		}

		return matchedType;
	}

	/**
	 * 요청의 content type과 매칭된 타입을 반환
	 *
	 * @return String request MediaType
	 */
	@Override
	public String getInContentType() throws DevonException{
		// The DEVON_CONTENT_TYPE request parameter overrides the Content-Type header.
		String contentType = LActionContext.getHttpServletRequest().getParameter("DEVON_CONTENT_TYPE");
		
		if(LNullUtils.isNone(contentType)){
			contentType = LActionContext.getHttpServletRequest().getContentType();
		}

		return getMatchedType(contentType);
	}

	/**
	 * 요청의 accept와 매칭된 응답 타입을 반환
	 *
	 * @return String response mediatype
	 */
	@Override
	public String getOutContentType() throws DevonException{
		// The DEVON_ACCEPT parameter overrides the Accept header. The old-browser substitution
		// applies only when falling back to the header.
		String accept = LActionContext.getHttpServletRequest().getParameter("DEVON_ACCEPT");
		if(LNullUtils.isNone(accept)){
			accept = LActionContext.getHttpServletRequest().getHeader("Accept");

			// 구버전 브라우저인 경우 text/html로 처리
			HttpServletRequest req = LActionContext.getHttpServletRequest();
			if (isIncompatibleBrowser(req)) {
				accept = this.HTML_MEDIA_TYPE;
			}
		}

		String matchedType = getMatchedType(accept);

		// An Accept value that matches no known type fails with FRM_NAV_037, carrying the value.
		if (matchedType == null) {
			LExceptionPitcher.throwDevonException("FRM_NAV_037", new String[] {accept}, LDefaultContentTypePolicy.class, "getOutContentType()");
		}

		return matchedType;
	}
	
	/**
	 * user-agent header값을 확인하여 오래된 브라우저인지 확인
	 *
	 * @param req
	 * @return boolean
	 */
	protected boolean isIncompatibleBrowser(HttpServletRequest req) {
		String userAgent = req.getHeader("User-Agent");
		String accept = req.getHeader("Accept");

		// A missing User-Agent or Accept header means the browser is never treated as old.
		if (req == null || LNullUtils.isNone(accept) || LNullUtils.isNone(userAgent)) {
			return false;
		}

		if (isOldSafariBrowser(userAgent, accept) || isOldIEBrowser(userAgent, accept)) {
			return true;
		}

		return false;
	}

	/**
	 * 오래된 저버전 Safari browser인지 확인 - 534.3 미만이면서 accept에 image/png가 포함됨
	 *
	 * @param userAgent
	 * @param accept
	 * @return boolean
	 */
	protected boolean isOldSafariBrowser(String userAgent, String accept) {
		boolean result = false;

		//accept contentType이 일반적인 형태가 아닌지 확인
		boolean isUncommonAccept = accept.contains("image/png");

		// True for Safari below version 534.3 whose Accept header contains image/png.
		if (userAgent.contains("Safari") && getBrowserVersion(userAgent, "Safari") < 534.3 && isUncommonAccept) {
			result = true;
		}

		return result;
	}

	/**
	 * 오래된 저버전 IE브라우저인지 확인 - 8.0 이하이거나 Mozilla/4.0을 포함함
	 *
	 * @param userAgent
	 * @param accept
	 * @return boolean
	 */
	protected boolean isOldIEBrowser(String userAgent, String accept) {
		boolean result = false;

		//accept contentType이 일반적인 형태가 아닌지 확인
		boolean isUncommonAccept = accept.contains("image/jpeg") || "*/*".equals(accept);

		if (userAgent.contains("MSIE") && (getBrowserVersion(userAgent, "MSIE") <= 8.0 || userAgent.contains("Mozilla/4.0")) && isUncommonAccept) {
			result = true;
		}

		return result;
	}

	/**
	 * User-Agent로 부터 Browser 버전 정보를 뽑아낸다.
	 *
	 * @param userAgent
	 * @param browser
	 * @return double
	 */
	protected double getBrowserVersion(String userAgent, String browser) {
		// Only major.minor is kept: "Safari/534.30" gives 534.3, "MSIE 7.0b" gives 7.0. With no
		// version found the result is 0.0, which passes both old-version thresholds.
		double version = 0.0;
		Pattern versionPattern = Pattern.compile(browser + "(?:\\s|\\/)((?:\\d|\\.)+)");
		Matcher versionMatcher = versionPattern.matcher(userAgent);

		if(versionMatcher.find() && versionMatcher.groupCount() > 0){
			String str = versionMatcher.group(1);

			String versionStr[] = str.trim().split("\\.");
			version = Double.parseDouble((versionStr.length > 1) ? versionStr[0] + "." + versionStr[1] : versionStr[0]);
		}
		return version;
	}
}
