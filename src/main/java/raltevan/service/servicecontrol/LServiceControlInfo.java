/*
 * Static query helpers over the LServiceControl singleton. They tell whether control applies to a
 * service and which group rules refer to a given rule or group. Each array result is freshly built
 * from the singleton's current group-rule data.
 */
package raltevan.service.servicecontrol;

import devon.core.util.LNullUtils;

import raltevan.service.servicecontrol.model.LGroupRuleModel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class LServiceControlInfo {
	/**
	 * Both the global enabled flag and the per-service flag must hold; either one false gives
	 * false.
	 */
	public static boolean isEnabled(String serviceId) {
		if (LServiceControl.getInstance().getProp().getGlobalEnabled()
				&& LServiceControl.getInstance().isServiceControlYn(serviceId)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Returns "" while service control is globally disabled, and the configured global method
	 * otherwise.
	 */
	public static String getGlobalMethod() {
		String globalMethod = "";

		LServiceControlConfigManager prop = LServiceControl.getInstance()
				.getProp();
		if (prop.getGlobalEnabled()) {
			globalMethod = prop.getGloblMethod();
		}
		return globalMethod;
	}

	public static LGroupRuleModel[] getGroupRules(String serviceId) {
		List groupRuleList = LServiceControl.getInstance()
				.getGroupRuleList(serviceId);
		int size = groupRuleList.size();
		LGroupRuleModel[] models = new LGroupRuleModel[size];

		for (int inx = 0; inx < size; inx++) {
			models[inx] = (LGroupRuleModel) groupRuleList.get(inx);
		}

		return models;
	}

	/**
	 * A ref that LNullUtils treats as none returns an empty array without touching the map.
	 * Otherwise every group rule is scanned and must hold the ref as a whole entry of its split
	 * list: a rule whose list is [a, b] matches "b" but not "a;b".
	 */
	public static LGroupRuleModel[] getGroupRulesWithRule(String ruleRef) {
		if (LNullUtils.isNone(ruleRef)) {
			return new LGroupRuleModel[0];
		}

		Map groupRuleMap = LServiceControl.getInstance().getGroupRuleMap();
		Set keySet = groupRuleMap.keySet();
		Iterator iter = keySet.iterator();

		List groupRuleModelList = new ArrayList();
		LGroupRuleModel groupRuleModel;
		String key;
		List ruleRefs;
		while (iter.hasNext()) {
			key = (String) iter.next();
			groupRuleModel = (LGroupRuleModel) groupRuleMap.get(key);
			ruleRefs = groupRuleModel.getRuleRefs();
			if (ruleRefs.contains(ruleRef)) {
				groupRuleModelList.add(groupRuleModel);
			}
		}
		return convertListToLGroupRuleModels(groupRuleModelList);
	}

	/**
	 * Same scan as getGroupRulesWithRule, but over each model's group references.
	 */
	public static LGroupRuleModel[] getGroupRulesWithGroup(String groupRef) {
		if (LNullUtils.isNone(groupRef)) {
			return new LGroupRuleModel[0];
		}

		Map groupRuleMap = LServiceControl.getInstance().getGroupRuleMap();
		Set keySet = groupRuleMap.keySet();
		Iterator iter = keySet.iterator();

		List groupRuleModelList = new ArrayList();
		LGroupRuleModel groupRuleModel;
		String key;
		List groupRefs;
		while (iter.hasNext()) {
			key = (String) iter.next();
			groupRuleModel = (LGroupRuleModel) groupRuleMap.get(key);
			groupRefs = groupRuleModel.getGroupRefs();
			if (groupRefs.contains(groupRef)) {
				groupRuleModelList.add(groupRuleModel);
			}
		}
		return convertListToLGroupRuleModels(groupRuleModelList);
	}

	/**
	 * Copies the matches, in map iteration order, into a new array; an empty list gives a
	 * zero-length array.
	 */
	private static LGroupRuleModel[] convertListToLGroupRuleModels(
			List groupRuleModelList) {
		LGroupRuleModel[] groupRuleModels = new LGroupRuleModel[groupRuleModelList
				.size()];
		for (int inx = 0; inx < groupRuleModels.length; inx++) {
			groupRuleModels[inx] = (LGroupRuleModel) groupRuleModelList
					.get(inx);
		}
		return groupRuleModels;
	}
}
