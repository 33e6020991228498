/*
 * Refreshes the group-rule data held by LServiceControl in two phases. prepare loads data into the
 * inherited tempDataMap under a spec key, and confirm installs it, so prepare must run first for
 * the same spec. prepareAll and confirmAll use the key "default" and replace the whole map.
 * prepare and confirm instead overlay one spec's entries onto the current map. On failure,
 * statusMap is set back to STANDBY in prepare steps and to PREPARED in confirm steps. The display
 * methods read only the installed map.
 */
package raltevan.service.servicecontrol;

import devon.core.collection.LMultiData;
import devon.core.exception.DevonException;
import devon.core.exception.LExceptionPitcher;
import devon.core.refresh.LAbstractRefresher;
import devon.core.util.LNullUtils;

import raltevan.service.servicecontrol.model.LGroupRuleModel;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class LServiceControlRefresher extends LAbstractRefresher {
	/**
	 * Created eagerly and exposed only through getInstance; the private constructor blocks other
	 * instances.
	 */
	private static final LServiceControlRefresher SINGLETON = new LServiceControlRefresher();

	private LServiceControlRefresher() {

	}

	public static LServiceControlRefresher getInstance() {
		return SINGLETON;
	}

	public int prepareAll() throws DevonException {
		prepareAllStart();
		int size = 0;
		try {
			Map localMap = (LinkedHashMap) LServiceControl.getInstance()
					.loadAll();
			// Stored under "default", the same key confirmAll reads back.
			this.tempDataMap.put("default", localMap);
			prepareAllEnd();
			size = localMap.size();
		} catch (DevonException e) {
			this.statusMap.put("all", "STANDBY");
			throw e;
		} catch (Exception e) {
			this.statusMap.put("all", "STANDBY");
			LExceptionPitcher.throwDevonException("FRM_CTR_029", getClass(),
					"prepareAll()", e);
		}
		return size;
	}

	public int prepare(String spec, Object[] args) throws DevonException {
		if (LNullUtils.isNone(spec)) {
			spec = "default";
		}
		prepareStart(spec);
		int size = 0;
		try {
			// Zero or one argument is accepted, and a null array counts as zero. Three arguments
			// raise FRM_CTR_001 with "3" and "0 or 1" as message arguments.
			if ((args != null) && (args.length > 1)) {
				LExceptionPitcher.throwDevonException("FRM_CTR_001",
						new String[] {
								args == null ? "0" : String
										.valueOf(args.length), "0 or 1" },
						getClass(), "prepare(Object[] args)");
			}

			Map localMap = null;

			localMap = (LinkedHashMap) LServiceControl.getInstance().load(spec,
					args);
			// A blank spec was turned into "default" above, so prepare with no spec and prepareAll
			// share one temp slot.
			this.tempDataMap.put(spec, localMap);
			size = localMap.size();
			prepareEnd(spec);
		} catch (DevonException e) {
			this.statusMap.put(spec, "STANDBY");
			throw e;
		} catch (Exception e) {
			this.statusMap.put(spec, "STANDBY");
			LExceptionPitcher.throwDevonException("FRM_CTR_029", getClass(),
					"prepare(String spec, Object[] args)", e);
		}
		return size;
	}

	public int confirmAll() throws DevonException {
		confirmAllStart();
		int size = 0;
		try {
			Map tempData = (LinkedHashMap) this.tempDataMap.get("default");
			LServiceControl.getInstance().setGroupRuleMap(tempData);
			confirmAllEnd();
			size = tempData.size();
		} catch (Exception e) {
			this.statusMap.put("all", "PREPARED");
			LExceptionPitcher.throwDevonException("FRM_CTR_029", getClass(),
					"confirmAll()", e);
		}
		return size;
	}

	public int confirm(String spec) throws DevonException {
		if (LNullUtils.isNone(spec)) {
			spec = "default";
		}
		confirmStart(spec);
		int size = 0;
		try {
			// The current map is copied first and the spec's entries laid over it. Current {a, b}
			// with temp {b', c} gives {a, b', c}, and b' keeps b's position. The returned size is
			// that of the temp data, 2 here, not of the merged map.
			Map tempData = (LinkedHashMap) this.tempDataMap.get(spec);
			Map newMap = new LinkedHashMap();
			newMap.putAll(LServiceControl.getInstance().getGroupRuleMap());
			newMap.putAll(tempData);
			LServiceControl.getInstance().setGroupRuleMap(newMap);
			confirmEnd(spec);
			size = tempData.size();
		} catch (Exception e) {
			this.statusMap.put(spec, "PREPARED");
			LExceptionPitcher.throwDevonException("FRM_CTR_030", getClass(),
					"confirm(String spec)", e);
		}
		return size;
	}

	public LMultiData display(String spec, Object[] args) throws DevonException {
		String groupRuleId;

		if (LNullUtils.isNone(spec)) {
			spec = "default";
		}
		groupRuleId = null;

		// With no arguments this delegates to displayAll, which ignores spec.
		if ((args == null) || (args.length == 0)) {
			return displayAll();
		}
		if (args.length == 1) {
			groupRuleId = (String) args[0];
		} else {
			LExceptionPitcher.throwDevonException("FRM_CTR_027",
					getClass(), "display(String spec, Object[] args)");
		}

		// The status check against CONFIRM runs only for the single-entry lookup below.
		checkStatus(spec, "CONFIRM");

		LGroupRuleModel groupRule = (LGroupRuleModel) LServiceControl.getInstance().getGroupRuleMap()
				.get(groupRuleId);
		LMultiData mdata = new LMultiData();

		// An unknown id gives an empty LMultiData rather than an error.
		if (groupRule != null) {
			mdata.add("key", groupRuleId);
			mdata.add("value", groupRule);
		}

		return mdata;
	}

	public LMultiData displayAll() throws DevonException
	{
		checkStatus("CONFIRM");

		Map groupRuleMap = LServiceControl.getInstance().getGroupRuleMap();
		LMultiData mdata = new LMultiData();

		Set keySet = groupRuleMap.keySet();
		Iterator ir = keySet.iterator();

		// Adds one key and one value per entry, in map order, so the two columns line up by index.
		while (ir.hasNext()) {
			Object key = ir.next();
			LGroupRuleModel value = (LGroupRuleModel) groupRuleMap.get(key);

			mdata.add("key", key);
			mdata.add("value", value);
		}

		return mdata;
	}
}
