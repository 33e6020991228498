/*
 * Holds the in-range values of one cron field in insertion order, plus a step that is applied only
 * when they are read. The parser fills the list through add or addAll, and each value is checked
 * against minValue and maxValue. get then keeps every skip-th entry, and toString joins that
 * result with commas. Duplicates such as "1,1" are kept.
 */
package raltevan.service.scheduler.parser;

import devon.core.log.LLog;
import devon.core.log.LLogUtils;

import raltevan.service.scheduler.LSchedulerException;

import java.util.ArrayList;
import java.util.List;

public class LToken {
	
	private final int minValue;
	private final int maxValue;
	private boolean asterisk;
	private List tokens;
	private int skip;
	
	public LToken(int minValue, int maxValue) {
		tokens = new ArrayList();
		skip = 1;
		this.minValue = minValue;
		this.maxValue = maxValue;
	}

	public void setSkip(int skip) {
		// Zero is rejected because get advances its index by skip and would never end.
		if (skip == 0) {
			throw new IllegalArgumentException("Scheduler CRON syntax error. Step value must not be zero.");
		}
		this.skip = skip;
	}
	
	public void add(Integer token) throws LSchedulerException {
		if (minValue <= token.intValue() && token.intValue() <= maxValue) {
			tokens.add(token);
		} else {
			LLog.devon.write(	LLogUtils.toDefaultLogForm(this.getClass().getName(), "add(Integer token)",
										"FRM_SCH_009", "Scheduler CRON syntax error. Check max or min values on CRON expression."));
			
			throw new LSchedulerException("FRM_SCH_009", "Scheduler CRON syntax error. Check max or min values on CRON expression.");		
		}
	}
	
	public void addAll() throws LSchedulerException {
		// Marks a "*" field even if explicit values were also added.
		asterisk = true;
		this.add(new Integer(minValue), new Integer(maxValue));
	}
	
	public void add(Integer startToken, Integer endToken) throws LSchedulerException {
		for (int i = startToken.intValue(); i <= endToken.intValue(); i++) {
			this.add(new Integer(i));
		}
	}

	public boolean isAsterisk() {
		return asterisk;
	}

	public String toString() {
		StringBuffer buf = new StringBuffer();
		Integer[] list = this.get();
		for (int i = 0, size = list.length; i < size; i++) {
			buf.append(list[i]);
			buf.append(i != size - 1 ? "," : "");
		}
		return buf.toString();
	}

	public Integer[] get() {
		List result = new ArrayList();
		// The step counts list positions, not values: tokens 0..59 with skip 15 give 0, 15, 30 and
		// 45; tokens [1,5,9] with skip 2 give 1 and 9.
		for (int i = 0, size = tokens.size(); i < size; i+=skip) {
			result.add(tokens.get(i));
		}
		return (Integer[])result.toArray(new Integer[] {});
	}

}
