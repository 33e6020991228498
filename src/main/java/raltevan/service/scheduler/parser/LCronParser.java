/*
 * Turns one cron field such as "1-5,10/2" into an LToken bounded by minValue and maxValue. The
 * text is split first on "/" for a step, then on "," into items, then each item on "-" into a
 * single value, "*" or a range. Every value is appended to the token, which checks its bounds.
 */
package raltevan.service.scheduler.parser;

import devon.core.log.LLog;
import devon.core.log.LLogUtils;

import raltevan.service.scheduler.LSchedulerException;

public class LCronParser {
	
	public LToken parse(String str, int minValue, int maxValue) throws LSchedulerException {
		LToken returnIntegerToken = new LToken(minValue, maxValue);
		String[] parsedCronTokens = str.split("/");

		switch (parsedCronTokens.length) {
			case 1 : break;
			// A trailing slash such as "5/" splits into one part, because split drops trailing
			// empty strings, so it is accepted with the default step.
			case 2 : returnIntegerToken.setSkip(Integer.parseInt(parsedCronTokens[1]));
					 break;
			default: LLog.devon.write(LLogUtils.toDefaultLogForm(this.getClass().getName(), "parse(String str, int min, int max)", 
										"FRM_SCH_006", "Illegial input data"));
					 throw new LSchedulerException("FRM_SCH_006", "Illegial input data");					 
		}
		String[] tokens = parsedCronTokens[0].split(",");
		for (int i = 0; i < tokens.length; i++) {
			String[] range = tokens[i].split("-");

			switch (range.length) {
				case 1 : 
						String rangeStr = range[0];
						if (rangeStr.equals("*")) {
							returnIntegerToken.addAll();
						} else {
							// Non-numeric text throws NumberFormatException here rather than
							// LSchedulerException.
							returnIntegerToken.add(new Integer(rangeStr));
						}
						break;
				case 2 : 
						// Ranges expand value by value, so "1-3" adds 1, 2 and 3, while a reversed
						// range like "5-2" adds nothing.
						returnIntegerToken.add(new Integer(range[0]), new Integer(range[1]) );
						break;
				default: LLog.devon.write(LLogUtils.toDefaultLogForm(this.getClass().getName(), "parse(String str, int min, int max)", 
													"FRM_SCH_006", "Illegial input data"));
						 throw new LSchedulerException("FRM_SCH_006", "Illegial input data");
			}
		}
				
		return returnIntegerToken;
	}

}
