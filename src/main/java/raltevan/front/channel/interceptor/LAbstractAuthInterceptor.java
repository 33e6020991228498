/*
 * Decides for the authentication and authorization interceptors whether the current action is
 * checked: the 'exclude' param holds comma-separated wildcard patterns, and an action matching any
 * of them is skipped.
 */
package raltevan.front.channel.interceptor;

import devon.core.util.LNullUtils;
import devon.core.util.file.LWildcardAnalyzer;

import raltevan.front.channel.LNavigationMapper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class LAbstractAuthInterceptor extends LAbstractInterceptor {

	protected boolean isIncluded() throws Exception {
		String action = LNavigationMapper.getAction();
		String exclude = getParam("exclude");
		
		if (LNullUtils.isNone(exclude)) {
			return true;
		}
		
		exclude = exclude.replaceAll("\\s+", "");
		String[] excludes = exclude.split(",");

		for(int i=0; i< excludes.length; i++){
			
			Pattern  pattern = LWildcardAnalyzer.compileWildcardPattern(excludes[i].replaceAll(" ", ""));
			Matcher matcher = pattern.matcher(action);
			
			// matches() requires the whole action to fit the pattern, not just a part of it.
			if(matcher.matches()){
				return false;
			}
		}
		
		return true;
	}

}
