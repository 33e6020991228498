/*
 * Keeps the Gauce tag identifiers for the configured Gauce version in public static strings. The
 * static initializer registers an instance as observer of the LConfiguration singleton and then
 * loads the values once; each later update notification reloads them through refresh.
 */
package raltevan.bridge.gauce;

import devon.core.config.LConfiguration;
import devon.core.log.LLog;

import java.util.Observable;
import java.util.Observer;

public class LGauceId implements Observer {

	public static String BIND;
	public static String XCHART;
	public static String LUXECOMBO;
	public static String DATASET;
	public static String INPUTFILE;
	public static String GRID;
	public static String IMGDATASET;
	public static String TR;
	public static String EMEDIT;
	public static String MENU;
	public static String RADIO;
	public static String TAB;
	public static String TEXTAREA;
	public static String TREEVIEW;
	public static String REPORTS;

	static {
		try {
			LConfiguration conf = LConfiguration.getInstance();
			conf.addObserver(new LGauceId());
			refresh();

		} catch (Exception e) {
			// If setup fails, the trace goes to LLog.err and the class still loads, leaving any
			// field that was not assigned null.
			e.printStackTrace(LLog.err);
		}
	}

	@Override
	public void update(Observable observable, Object arg) {
		refresh();
	}

	public static void refresh() {
		try {

			LConfiguration conf = LConfiguration.getInstance();
			String currentVersion = conf.get("/devon/framework/gauce/current-version");
			// For a current-version of 5 the prefix is /devon/framework/gauce/version<5>, so BIND
			// is read from /devon/framework/gauce/version<5>/bind.
			String propertyKey = "/devon/framework/gauce/version<" + currentVersion + ">";
			// Component Tag
			BIND = conf.get(propertyKey + "/bind"); // DataBinder
			XCHART = conf.get(propertyKey + "/xchart"); // Xchart
			LUXECOMBO = conf.get(propertyKey + "/luxecombo"); // Luxecombo
			// Event Tag
			DATASET = conf.get(propertyKey + "/dataset"); // Dataset
			INPUTFILE = conf.get(propertyKey + "/inputfile"); // Inputfile  
			GRID = conf.get(propertyKey + "/grid"); // Grid
			IMGDATASET = conf.get(propertyKey + "/imgdataset"); // Imgdataset
			TR = conf.get(propertyKey + "/tr"); // Tr
			EMEDIT = conf.get(propertyKey + "/emedit"); // Emedit
			MENU = conf.get(propertyKey + "/menu"); // Menu
			RADIO = conf.get(propertyKey + "/radio"); // Radio
			TAB = conf.get(propertyKey + "/tab"); // Tab
			TEXTAREA = conf.get(propertyKey + "/textarea"); // Textarea
			TREEVIEW = conf.get(propertyKey + "/treeview"); // Treeview
			REPORTS = conf.get(propertyKey + "/reports"); // Reports
		} catch (Exception e) {
			// A failure here stops the reload midway: fields assigned before it hold new values
			// and the rest keep their previous ones.
			e.printStackTrace(LLog.devon);
		}
	}

}
