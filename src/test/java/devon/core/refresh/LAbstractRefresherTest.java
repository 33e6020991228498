/*
 * Checks the status rules of LAbstractRefresher through a minimal subclass whose hooks only call
 * the base class's start and end methods, so any exception comes from the base class's status
 * checks. The status is kept per spec and carries from one call to the next: prepare for "a" lets
 * confirm for "a" pass, and confirm lets display pass. That is why each test builds a fresh
 * refresher. The second test writes into statusMap directly to put a spec into a running-prepare
 * state without threads.
 */
package devon.core.refresh;

import static org.junit.jupiter.api.Assertions.assertThrows;

import devon.core.collection.LMultiData;
import devon.core.exception.DevonException;

import org.junit.jupiter.api.Test;

/**
 * The status rules the refreshers rest on: confirm needs a prepare, display needs a confirm.
 */
class LAbstractRefresherTest {

	/** a refresher that only walks the status hooks, like the framework's refreshers */
	static class Refresher extends LAbstractRefresher {
		public int prepare(String spec, Object[] args) {
			prepareStart(spec);
			prepareEnd(spec);
			return 0;
		}

		public int prepareAll() {
			prepareAllStart();
			prepareAllEnd();
			return 0;
		}

		public int confirm(String spec) {
			confirmStart(spec);
			confirmEnd(spec);
			return 0;
		}

		public int confirmAll() {
			confirmAllStart();
			confirmAllEnd();
			return 0;
		}

		public LMultiData display(String spec, Object[] args) {
			// display only checks that the spec has reached CONFIRM; returning null is enough
			// because the test looks at exceptions only.
			checkStatus(spec, "CONFIRM");
			return null;
		}

		public LMultiData displayAll() {
			// The overload without a spec checks the status kept for the whole refresher rather
			// than for one spec.
			checkStatus("CONFIRM");
			return null;
		}
	}

	@Test
	void confirmNeedsPrepareAndDisplayNeedsConfirm() {
		Refresher refresher = new Refresher();
		assertThrows(DevonException.class, () -> refresher.confirm("a"));
		assertThrows(DevonException.class, refresher::displayAll);
		refresher.prepare("a", null);
		assertThrows(DevonException.class, () -> refresher.display("a", null));
		refresher.confirm("a");
		refresher.display("a", null);
		// Once confirmed, "a" cannot be confirmed again without a new prepare.
		assertThrows(DevonException.class, () -> refresher.confirm("a"));

		// refreshAll comes from the base class; afterwards displayAll passes, and so does display
		// for "b", which was never prepared on its own.
		refresher.refreshAll();
		refresher.displayAll();
		refresher.display("b", null);
	}

	@Test
	void aRunningPrepareBlocksAnother() {
		Refresher refresher = new Refresher();
		// statusMap is reachable from the same package; PREPARING makes a new prepare of that spec
		// throw, and STANDBY lets it run again.
		refresher.statusMap.put("a", "PREPARING");
		assertThrows(DevonException.class, () -> refresher.prepare("a", null));
		refresher.statusMap.put("a", "STANDBY");
		refresher.prepare("a", null);
	}
}
