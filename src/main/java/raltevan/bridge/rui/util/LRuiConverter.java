package raltevan.bridge.rui.util;

import devon.core.collection.LData;
import devon.core.collection.LMultiData;
import devon.core.config.LConfiguration;
import devon.core.exception.DevonException;
import devon.core.log.LLog;
import devon.core.log.LLogUtils;
import devon.core.util.LClassUtils;

import raltevan.front.channel.context.LActionContext;
import raltevan.persistent.util.LNamingFactory;

import java.util.List;

import javax.servlet.ServletRequest;

/**
 * 설정된 LRuiConverterIF 구현체에 converting 을 위임한다.
 */
public class LRuiConverter {
	/**
	 * Loaded lazily on first use and reused for all later calls.
	 */
	private static LRuiConverterIF defaultIf = null;
	
	private LRuiConverter() {
	}

	/**
	 * The class named under /devon/framework/rui/converter must implement LRuiConverterIF. If
	 * loading fails, the error is logged and rethrown. The field stays null, so the next call tries
	 * again.
	 */
	private static LRuiConverterIF getRuiIF() throws DevonException {
		if (defaultIf == null) {
			try {
				LConfiguration conf = LConfiguration.getInstance();
				
				String clazzName = conf.get("/devon/framework/rui/converter");
				
				defaultIf = (LRuiConverterIF) LClassUtils.getInstance(clazzName, LRuiConverterIF.class);
			} catch(DevonException de) {
				LLog.devon.write(LLogUtils.toDefaultLogForm(
						LNamingFactory.class.getName(), 
						"init()", 
						"FRM_RUI_001",
						LLogUtils.getBundleMessage("FRM_RUI_001") 
						+ " : " + de));
				throw de;
			}
		}
		
		return defaultIf;
	}
	
	/**
	 * LData 를 rui 데이터셋의 json 형태로 convert 한다.
	 *
	 * @param lData
	 * @return
	 * @throws DevonException
	 */
	public static String convertToMessage(LData lData) throws DevonException {
		return getRuiIF().convertToMessage(lData);
	}

	/**
	 * LMultiData 를 rui 데이터셋의 json 형태로 convert 한다.
	 *
	 * @param mData
	 * @return
	 * @throws DevonException
	 */
	public static String convertToMessage(LMultiData mData) throws DevonException {
		return getRuiIF().convertToMessage(mData);
	}
	
	/**
	 * List of LMultiData 를 rui 데이터셋의 json 형태로 convert 한다.
	 *
	 * @param lMultiDataList
	 * @return
	 * @throws DevonException
	 */
	public static String convertToMessage(List lMultiDataList) throws DevonException {
		return getRuiIF().convertToMessage(lMultiDataList);
	}
	
	/**
	 * LMultiData 로의 convert 를 요청한 데이터셋을 rui 클라이언트로 부터 값을 받은 
	 * http request JSON 데이터에서 뽑아내어 LMultiData 에 채워서 리턴한다.
	 *
	 * @param dataSetId
	 * @return
	 * @throws DevonException
	 */
	public static LMultiData convertToLMultiData(String dataSetId) throws DevonException {
		// Takes the request bound to the current action context, then delegates through the
		// configured implementation.
		return convertToLMultiData(LActionContext.getHttpServletRequest(), dataSetId);
	}

	/**
	 * LMultiData 로의 convert 를 요청한 데이터셋을 rui 클라이언트로 부터 값을 받은 
	 * http request JSON 데이터에서 뽑아내어 LMultiData 에 채워서 리턴한다.
	 *
	 * @param req
	 * @param dataSetId
	 * @return
	 * @throws DevonException
	 */
	public static LMultiData convertToLMultiData(ServletRequest req, String dataSetId) throws DevonException {
		return getRuiIF().convertToLMultiData(req, dataSetId);
	}

	/**
	 * LData 로 converting 요청한 데이터셋을 rui 로부터 받아서 뽑아낸다.
	 *
	 * @param dataSetId
	 * @return
	 * @throws DevonException
	 */
	public static LData convertToLData(String dataSetId) throws DevonException {
		return convertToLData(LActionContext.getHttpServletRequest(), dataSetId);
	}

	/**
	 * LData 로 converting 요청한 데이터셋을 rui 로부터 받아서 뽑아낸다.
	 *
	 * @param req
	 * @param dataSetId
	 * @return
	 * @throws DevonException
	 */
	public static LData convertToLData(ServletRequest req, String dataSetId) throws DevonException {
		return getRuiIF().convertToLData(req, dataSetId);
	}

}
