package raltevan.front.channel.handler;

import devon.core.collection.LData;
import devon.core.config.LConfiguration;
import devon.core.exception.DevonException;
import devon.core.exception.LExceptionPitcher;
import devon.core.util.LConfigUtil;
import devon.core.util.LNullUtils;
import devon.core.util.file.LWildcardAnalyzer;

import raltevan.front.channel.LNavigationMapper;
import raltevan.front.channel.context.LActionContext;

import java.util.Iterator;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * <ul>
 * <li>업무병: raltevan.front.channel.handler</li>
 * <li>설  명: Naviagation Handler를 위한 Utility</li>
 * </ul>
 */
public class LReturnHandlerUtil {

	/**
	 * <ul>
	 * <li>설  명: Encoding type을 반환</li>
	 * </ul>
	 *
	 * @return String
	 */
	public static String getEncodingType() {
		String encodingType = null;
		try {
			// The encoding is looked up under the navigation spec of the current action. It falls
			// back to the global encoding when the key is absent or the lookup throws.
			String specName = LNavigationMapper.getActionSpec(LNavigationMapper.getAction());
			encodingType = LConfiguration.getInstance().getString(
			        "/devon/framework/front/navigation<" + specName + ">/encoding-type", LConfigUtil.getEncoding());
		}
		catch (DevonException e) {
			encodingType = LConfigUtil.getEncoding();
		}
		return encodingType;
	}

	/**
	 * <ul>
	 * <li>설  명: navigation specification명에 해당하는 Encoding type을 반환</li>
	 * </ul>
	 *
	 * @param navigationSpec
	 * @return String
	 */
	public static String getEncodingType(String navigationSpec) {
		String encodingType = null;
		try {
			// The same lookup as above, but for a spec name the caller supplies. Any
			// DevonException yields the global encoding.
			encodingType = LConfiguration.getInstance().getString(
			        "/devon/framework/front/navigation<" + navigationSpec + ">/encoding-type", LConfigUtil.getEncoding());
		}
		catch (DevonException e) {
			encodingType = LConfigUtil.getEncoding();
		}
		return encodingType;
	}


	/**
	 * <ul>
	 * <li>설  명: Handler 를 지정하지 않은 경우 RequestScope attribute 를 LData로 변환한다.</li>
	 * </ul>
	 *
	 * @return LData
	 * @throws DevonException
	 */
	public static LData convertRequestAttributeToLData() throws DevonException {
		LData data = new LData();
		try {

			// The navigation attribute is a ';'-separated wildcard list. "; " is collapsed first
			// so spaces after separators do not become part of a pattern.
			String attribute = LNavigationMapper.getAttribute(LNavigationMapper.getAction());
			Pattern p = null;
			if (LNullUtils.notNone(attribute))
				p = LWildcardAnalyzer.compileWildcardPattern(attribute.replaceAll("; ", ";"));
			Map<String, Object> map = LActionContext.getAttributeMap();
			Iterator<String> iter = map.keySet().iterator();

			while (iter.hasNext()) {
				String key = iter.next();
				 // With a filter configured, only matching keys plus devon.header.parameter are
				 // copied. With no filter, every attribute is copied.
				 if(!LNullUtils.isNone(attribute) && (!p.matcher(key).matches() && !"devon.header.parameter".equals(key)))
				 {continue;}
				data.set(key, map.get(key));
			}

			return data;
		}
		catch (DevonException e) {
			LExceptionPitcher.throwDevonException("FRM_URL_010", LReturnHandlerUtil.class,
			        "convertRequestAttributeToLData(HttpServletRequest request)", e);
		}
		return data;
	}

}
