/*
 * Converts between plain Map and List structures and the framework's LData and LMultiData, in both
 * directions, and parses JSON text from a named request parameter into LData or LMultiData. The
 * list conversions reuse the single-map conversion row by row. The request-based methods take the
 * request from LActionContext, return null when the parameter is absent, and rethrow parse
 * failures as DevonException.
 */
package raltevan.bridge.flex.util;

import devon.core.collection.LData;
import devon.core.collection.LMultiData;
import devon.core.exception.DevonException;
import devon.core.exception.LExceptionPitcher;
import devon.core.util.converter.LJsonMessageConverter;

import raltevan.front.channel.context.LActionContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * Flex 데이터를 Devon 데이터 형태로 변환한다.
 * 
 */
public class LFlexConverter {

	@SuppressWarnings("unchecked")
	public static LData convertMapToLData(HashMap data, String key) {
		// The value under key must be a HashMap; any other type fails the cast with
		// ClassCastException.
		return convertMapToLData((HashMap) data.get(key));
	}

	public static LData convertMapToLData(Map data) {
		LData result = new LData();

		try {
			result.putAll(data);
		} catch (Exception e) {
			// On failure the stack trace is printed and the LData, possibly empty, is still
			// returned.
			e.printStackTrace();
		}

		return result;
	}
	
	@SuppressWarnings("unchecked")
	public static LMultiData convertListToLMultiData(HashMap data, String key) {
		return convertListToLMultiData((ArrayList) data.get(key));
	}
	
	public static LMultiData convertListToLMultiData(List data) {
		LMultiData mData = new LMultiData();

		try {
			int size = data.size();
			for(int inx =0; inx < size; inx++) {
				// Each element must be a HashMap; a failing element ends the loop, and the rows
				// added before it are still returned.
				mData.addLData(convertMapToLData((HashMap) data.get(inx)));
			}
			return mData;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mData;
	}
	
	public static Map convertLDataToMap(LData data) {
		Map map = new HashMap();
		// The entries are copied into a new HashMap, so adding or removing keys in the result
		// later does not change data.
		map.putAll(data);
		return map;
	}
	
	public static List convertLMultiDataToList(LMultiData mData) {
		List list = new ArrayList();

		int dataCount = mData.getDataCount();
		for (int i=0; i < dataCount; i++) {
			Map map = new HashMap();
			LData data = mData.getLData(i);
			// Each row becomes its own HashMap in row order; an LMultiData with zero rows gives an
			// empty list.
			map.putAll(data);
			list.add(map);
		}
		return list;
	}
	
	
	
	
	  /**
	   * JSON Object가 Array 형태로 들어왔을 경우 LMultiData 형태로 변환한다.
	   * @param jsonStr
	   * @return
	   * @throws DevonException
	   */
	  private static LMultiData convertJsonStrToLMultiData(String jsonStr) throws DevonException {
	    LMultiData returnData = null;

	    if (jsonStr == null) 
	      return null;

	    try {
	      returnData = LJsonMessageConverter.convertToLMultiData(jsonStr);
	    } catch (Exception e) {
	      // The error is reported under code COR_UTL_037 with LJsonMessageConverter as the source
	      // class.
	      LExceptionPitcher.throwDevonException("COR_UTL_037", 
	    		  LJsonMessageConverter.class, "convertJsonStrToLMultiData(String jsonStr)", e);
	    }

	    return returnData;
	  }
	  
	  /**
	   * request로 들어온 json형태의 데이터를 LData로 변환한다.
	   * @param key(json데이터의 최상위 키값)
	   * @return
	   * @throws DevonException
	   */
	  public static LData convertToLData(String key) throws DevonException {
	    HttpServletRequest req = LActionContext.getHttpServletRequest();

	    String jsonStr = req.getParameter(key);
	    LData returnData = null;

	    if (jsonStr == null){ 
	      return null;	      
	    }
	    try {
	      returnData = LJsonMessageConverter.convertToLData(jsonStr);
	    } catch (Exception e) {
	      // Parse errors are rethrown as DevonException with code COR_UTL_036.
	      LExceptionPitcher.throwDevonException("COR_UTL_036", 
	    		  LJsonMessageConverter.class, "convertToLData(String key)", e);
	    }

	    return returnData;
	  }

	  /**
	   * request로 들어온 json형태의 데이터를 LMultiData로 변환한다.
	   *  "key_0":[
	   *     {"ID":"aaa0"},{"ID":"bbb0"},{"ID":"ccc0"}
	   *     ]
	   * @param key(json데이터의 최상위 키값) 
	   * @return
	   * @throws DevonException
	   */
	  public static LMultiData convertToLMultiData(String key)    throws DevonException {
	    HttpServletRequest req = LActionContext.getHttpServletRequest();

	    String jsonStr = req.getParameter(key);
	    LMultiData returnData = null;

	    // A missing parameter returns null before any parsing; otherwise the JSON array text goes
	    // through convertJsonStrToLMultiData.
	    if (jsonStr == null){
	      return null;	      
	    }
	    try {
	      returnData = convertJsonStrToLMultiData(jsonStr);
	    } catch (Exception e) {
	      LExceptionPitcher.throwDevonException("COR_UTL_037", LJsonMessageConverter.class,
	          "convertToLMultiData(String key)", e);
	    }  
	    return returnData;
	  }

}
