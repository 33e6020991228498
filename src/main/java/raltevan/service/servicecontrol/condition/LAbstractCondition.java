/*
 * Base class for service-control conditions: a subclass is built with a service id and condition
 * ref name, implements check on a parameter map, and returns the result that makeConditionResult
 * builds.
 */
package raltevan.service.servicecontrol.condition;

import raltevan.service.servicecontrol.model.result.LConditionResult;

import java.util.Map;

public abstract class LAbstractCondition {
	
	protected String serviceId;
	protected String conditionRefName;
	
	public LAbstractCondition(String serviceId, String conditionRefName) {
		
		this.serviceId = serviceId;
		this.conditionRefName = conditionRefName;
	}

	public String getConditionRefName() {
		return conditionRefName;
	}
	
	abstract public LConditionResult check(Map param);
	
	/**
	 * Labels the result with the ref name argument, not with the field.
	 */
	protected LConditionResult makeConditionResult(String conditionRefName, Map paramMap, Map currentValueMap, boolean isValid) {

		LConditionResult result = new LConditionResult();
		result.setConditionRefName(conditionRefName);
		result.setParamMap(paramMap);
		result.setCurrentValueMap(currentValueMap);
		result.setValid(isValid);
		return result;
	}
}
