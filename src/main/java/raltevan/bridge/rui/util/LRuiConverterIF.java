package raltevan.bridge.rui.util;

import devon.core.collection.LData;
import devon.core.collection.LMultiData;
import devon.core.exception.DevonException;

import java.util.List;

import javax.servlet.ServletRequest;

/**
 * rui 클라이언트 json 규약을 기본으로 converting 을 해준다. 해당 json 규약은
 * {metaData: {dataSetId, idColumn, stateColumn, totalCount}, records: [ ... ]} 형태이다.
 */
public interface LRuiConverterIF {
	/**
	 * Implementations turn LData, LMultiData or a list of LMultiData into the JSON message, one
	 * dataset per LMultiData.
	 */
	public String convertToMessage(LData lData) throws DevonException;

	public String convertToMessage(LMultiData mData) throws DevonException;

	public String convertToMessage(List lMultiDataList) throws DevonException;

	/**
	 * Variants without a request read it from the current action context.
	 */
	public LMultiData convertToLMultiData(String dataSetId) throws DevonException;

	public LMultiData convertToLMultiData(ServletRequest req, String dataSetId) throws DevonException;

	public LData convertToLData(String dataSetId) throws DevonException;

	public LData convertToLData(ServletRequest req, String dataSetId) throws DevonException;

}
