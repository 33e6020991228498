package raltevan.persistent.util;

import devon.core.config.LConfiguration;
import devon.core.exception.DevonException;
import devon.core.log.LLog;
import devon.core.log.LLogUtils;
import devon.core.util.LClassUtils;

import java.util.Observable;
import java.util.Observer;

/**
 * 네이밍 룰에 대한 정의를 제공하는 클래스에 대한 factory를 정의한다.<br>
 * 사용자 정의 규칙의 네이밍 클래스를 사용하려 할 경우, 환경 설정에서 elem path가<br>
 * "/devon/framework/persistent/resultset-converter/naming"으로 설정된 문자열에 클래스 이름을 사용한다.<br><br>
 */
public class LNamingFactory implements Observer {
	
	/**
	 * 네이밍 규칙 관련 델리게이터
	 */
	private static LNamingIF naming = new LDefaultNaming();
	
	static {
		// Registers an observer so that a configuration reload runs init() again and swaps the
		// naming delegate. A failure here is only logged, and the default naming stays in place.
		try {
			LConfiguration conf = LConfiguration.getInstance();
			conf.addObserver(new LNamingFactory());
		} catch (Exception e) {
			LLog.devon.write(LLogUtils.toDefaultLogForm(
				LNamingFactory.class.getName(), 
				"static block",
				LLogUtils.getBundleMessage("FRM_CNV_003") + " : " + e
			));
			e.printStackTrace(LLog.devon);
		}//end try
	}//end static
	
	/**
	 * 단순 객체 인스턴스 생성을 방지함.
	 */
	private LNamingFactory() {
		// Creating the single observer also applies the configured naming class right away, before
		// any reload.
		init();
	}//end LNamingFactory()
	
	/**
	 * 클래스 초기화 작업을 수행함.
	 */
	public static void init() {
		try {
			LConfiguration conf = LConfiguration.getInstance();
			String clazzName = conf.getString(
				"/devon/framework/persistent/resultset-converter/naming",
				"raltevan.persistent.util.LDefaultNaming");
			// On DevonException only a log entry is written, and the delegate assigned before this
			// call is kept.
			naming = (LNamingIF) LClassUtils.getInstance(clazzName, LNamingIF.class);
		} catch (DevonException de) {
			LLog.devon.write(LLogUtils.toDefaultLogForm(
				LNamingFactory.class.getName(), 
				"init()",
				"FRM_CNV_001",
				LLogUtils.getBundleMessage("FRM_CNV_001") + " : " + de
			));
		}//end try
	}//end init()
	
	/**
	 * 네이밍 규칙 클래스에 대한 델리게이터를 반환함.<br>
	 * 만약 설정되어 있지 않으면 디폴트 네이밍 규칙을 반환함.
	 * 
	 * @return 네이밍 규칙 델리게이터
	 */
	public static LNamingIF getNaming() {
		return naming;
	}//end getNaming()

	/* (non-Javadoc)
	 * @see java.util.Observer#update(java.util.Observable, java.lang.Object)
	 */
	public void update(Observable obs, Object arg) {
		// Serializes reloads that arrive through this observer. getNaming() reads the static field
		// without taking this lock.
		synchronized (this) {
			init();
		}//end synchronized 
	}//end update(Observable obs, Object arg)

}//end LNamingFactory
