package raltevan.bridge.rui.util;

import devon.core.collection.LData;
import devon.core.collection.LMultiData;
import devon.core.collection.LPagingData;
import devon.core.exception.DevonException;
import devon.core.exception.LExceptionPitcher;
import devon.core.util.converter.LJsonMessageConverter;

import raltevan.front.channel.context.LActionContext;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.servlet.ServletRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Default converter between the rui dataset JSON and LData/LMultiData. Outgoing data is wrapped as
 * {metaData, records} per dataset; incoming data is read from the dui_datasetdata request
 * parameter.
 */
public class LDefaultJsonConverter implements LRuiConverterIF {
	
	/**
	 * LData 를 rui 데이터셋의 json 형태로 convert 한다.
	 * 
	 * @param lData
	 * @return
	 */
	public String convertToMessage(LData lData) throws DevonException {
		LMultiData dataSetList = getDataSetList(lData);
		
		return LJsonMessageConverter.convertToMessage(dataSetList);
	}

	/**
	 * LMultiData 를 rui 데이터셋의 json 형태로 convert 한다.
	 * 
	 * @param mData
	 * @return
	 */
	public String convertToMessage(LMultiData mData) throws DevonException {
		LMultiData dataSetList = getDataSetList(mData);
		
		return LJsonMessageConverter.convertToMessage(dataSetList);
	}

	/**
	 * List of LMultiData 를 rui 데이터셋의 json 형태로 convert 한다.
	 * 
	 * @param lMultiDataList
	 * @return
	 */
	public String convertToMessage(List lMultiDataList) throws DevonException {
		LMultiData dataSetList = getDataSetList(lMultiDataList);
		
		return LJsonMessageConverter.convertToMessage(dataSetList);
	}

	
	/**
	 * rui 의 데이터셋 json 형태로 converting 하기 위해서, 데이터셋마다 metaData 와 records 를 담은 
	 * LData 가 하나씩 들어가는 LMultiData 로 convert 한다.
	 * 
	 * 이 메소드가 리턴된 결과를 가지고, rui 의 json rowset 형태로 변환한다. 
	 * 
	 * @param data
	 * @return
	 */
	private LMultiData getDataSetList(Object data) {
		// A null input yields this empty list, so the message holds no datasets rather than
		// failing.
		LMultiData dataSetList = new LMultiData();
		
		if (data != null) {
			if (data instanceof LMultiData) {
				LMultiData lMultiData = (LMultiData) data;
				LData dataSet = new LData();
				ArrayList records = new ArrayList();
				
				LData metaData = createMetaData(lMultiData);

				dataSet.put(LRuiConstants.KEY_METADATA, metaData);
				
				for (int i = 0; i < lMultiData.getDataCount(); i++) {
					records.add(lMultiData.getLData(i));
				}
				
				dataSet.put(LRuiConstants.KEY_RECORDS, records);
				
				dataSetList.addLData(dataSet);
				
			} else if (data instanceof List) {
				// Every element must be an LMultiData; the cast fails on anything else. Each
				// element becomes its own dataset, in list order.
				List list = (List) data;
				
				for (int i = 0; i < list.size(); i++) {
					LMultiData lMultiData = (LMultiData) list.get(i);
					LData dataSet = new LData();
					ArrayList records = new ArrayList();
					
					LData metaData = createMetaData(lMultiData);
					
					dataSet.put(LRuiConstants.KEY_METADATA, metaData);
					
					for (int j = 0; j < lMultiData.getDataCount(); j++) {
						records.add(lMultiData.getLData(j));
					}
					
					dataSet.put(LRuiConstants.KEY_RECORDS, records);
					
					dataSetList.addLData(dataSet);
				}
			} else {
				// Any other non-null object is taken as a single LData. It is wrapped in a one-row
				// LMultiData so it goes through the same metadata and records path. The wrapper is
				// created without a name.
				LData dataSet = new LData();
				ArrayList records = new ArrayList();

				LMultiData lMultiData = new LMultiData();
				lMultiData.addLData((LData) data);
				LData metaData = createMetaData(lMultiData);
				
				dataSet.put(LRuiConstants.KEY_METADATA, metaData);
				
				for (int j = 0; j < lMultiData.getDataCount(); j++) {
					records.add(lMultiData.getLData(j));
				}
				
				dataSet.put(LRuiConstants.KEY_RECORDS, records);

				dataSetList.addLData(dataSet);
			}
		}
		
		return dataSetList;
	}

	/**
	 * Builds the metaData block the client reads: id and state column names, the dataset id, and
	 * the total row count.
	 */
	private LData createMetaData(LMultiData lMultiData) {
		LData metaData = new LData();
		String dataSetName = lMultiData.getName();
		// Unnamed data is labelled "dataSet", so two unnamed datasets in one message share that
		// id.
		dataSetName = (dataSetName != null) ? dataSetName : LRuiConstants.METADATA_DATASET_DEFAULT_NAME;
			
		// 레코드 id 설정
		metaData.set("idColumn", LRuiConstants.METADATA_RECORD_ID);
		
		// dui rowset json 데이터 형태에서 레코드 상태를 담는 칼럼명
		metaData.set("stateColumn", LRuiConstants.METADATA_RECORD_STATE);
		
		// 데이터셋 아이디 설정 
		metaData.set("dataSetId", dataSetName);

		// 전체 행수가 페이징 데이터인 경우 세팅되도록 한다.
		int totalCount = lMultiData.getDataCount();
		// For paging data, totalCount is the overall row count, not the page size. For example, a
		// page holding 10 records whose getRows() is 250 reports 250.
		if (lMultiData instanceof LPagingData) {
			totalCount = ((LPagingData) lMultiData).getRows();
		}
		metaData.setInt("totalCount", totalCount);
		
		return metaData;
	}

	/**
	 * 설명
	 *   파라미터의 dui_datasetdata 에서 JSONArray 를 뽑아낸다.
	 * 
	 * @param req
	 * @return
	 * @throws JSONException
	 */
	private JSONArray getJSONArray(ServletRequest req) throws JSONException {
		String dataSetData = req.getParameter(LRuiConstants.KEY_DATASETDATA);
		
		// A missing or empty parameter returns null instead of a parse error.
		if (dataSetData == null || "".equals(dataSetData)) {
			return null;
		}
		
		return new JSONArray(dataSetData);
	}
	
	
	
	
	
	/**
	 * 설명
	 * 	JSON 데이터, JSONObject 중에서 name=데이터셋아이디 와 일치하는 Object 를 
	 *  리턴해준다.
	 *  
	 * @param jSONArray
	 * @param inputDataSetId
	 * @return
	 * @throws Exception
	 */
	private JSONObject getJSONObject(JSONArray jSONArray, String inputDataSetId) throws Exception{
		JSONObject jSONObject = null;
		// The first dataset whose id matches, ignoring case, wins. Later ones with the same id are
		// never seen.
		// No dui_datasetdata parameter (null array) holds no dataset either.
		for (int i = 0; jSONArray != null && i < jSONArray.length(); i++) {
			jSONObject = jSONArray.getJSONObject(i);
			
			String dataSetId = null;
			try {
				dataSetId = (String) ((JSONObject) jSONObject.get(LRuiConstants.KEY_METADATA)).get(LRuiConstants.METADATA_DATASET_ID);
			} catch(Exception e) {
				dataSetId = (String) jSONObject.get(LRuiConstants.METADATA_DATASET_ID);
			}
				
			if (inputDataSetId.equalsIgnoreCase(dataSetId)) {
				return jSONObject;
			}
		}
		
		return null;
	}
	
	/**
	 * LMultiData 로의 convert 를 요청한 데이터셋을 rui 클라이언트로 부터 값을 받은 
	 * http request JSON 데이터에서 뽑아내어 LMultiData 에 채워서 리턴한다.
	 * 
	 * @param dataSetId
	 * @return
	 */
	public LMultiData convertToLMultiData(String dataSetId) throws DevonException {
		return convertToLMultiData(LActionContext.getHttpServletRequest(), dataSetId);
	}	

	/**
	 * LMultiData 로의 convert 를 요청한 데이터셋을 rui 클라이언트로 부터 값을 받은 
	 * http request JSON 데이터에서 뽑아내어 LMultiData 에 채워서 리턴한다.
	 * 
	 * @param req
	 * @param dataSetId
	 * @return
	 */
	public LMultiData convertToLMultiData(ServletRequest req, String dataSetId) throws DevonException {
		LMultiData lMultiData = new LMultiData(dataSetId);
		
		try {
			JSONArray jSONArray = getJSONArray(req);
			
			JSONObject jSONObject = getJSONObject(jSONArray, dataSetId);
			// An absent dataset returns null rather than an empty LMultiData.
			if( jSONObject == null ) return null;
			
			JSONArray recordsJSONArray = jSONObject.getJSONArray(LRuiConstants.KEY_RECORDS);
			for (int i = 0; i < recordsJSONArray.length(); i++) {
				JSONObject rowDataJSONObject = recordsJSONArray.getJSONObject(i);
				Iterator  keys = rowDataJSONObject.keys();
				
				// 웹 프레임워크의 CUD 필터링을 위해서 정보를 전달하기 위한 키와 값을 설정한다.
				// Every row gets one, "" for a row without state 1/2/3, so the column stays aligned.
				String state = rowDataJSONObject.optString(LRuiConstants.METADATA_RECORD_STATE);
				lMultiData.addString("DEVON_CUD_FILTER_KEY", "1".equals(state) ? "DEVON_CREATE_FILTER_VALUE"
						: "2".equals(state) ? "DEVON_UPDATE_FILTER_VALUE" : "3".equals(state) ? "DEVON_DELETE_FILTER_VALUE" : "");
				
				while (keys.hasNext()) {
					String key = (String) keys.next();
					String value = rowDataJSONObject.optString(key);
					
					// The state column itself is kept as well, after the filter key.
					lMultiData.addString(key, value);
				}
			}
		} catch (Exception e) {
			// Any parse or lookup failure is rethrown as DevonException FRM_RUI_002.
			LExceptionPitcher.throwDevonException(
					"FRM_RUI_002", 
					LRuiConverter.class, 
					"convertToLMultiData(ServletRequest req, String dataSetId)", 
					e);
		}
		
		return lMultiData;
	}

	/**
	 * LData 로 converting 요청한 데이터셋을 rui 로부터 받아서 뽑아낸다.
	 * 
	 * @param dataSetId
	 * @return
	 */
	public LData convertToLData(String dataSetId) throws DevonException {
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
	public LData convertToLData(ServletRequest req, String dataSetId) throws DevonException {
		LData lData = new LData(dataSetId);
		
		try {
			JSONArray jSONArray = getJSONArray(req);
			JSONObject jSONObject = getJSONObject(jSONArray, dataSetId);
			if( jSONObject == null ) return null;
			
			JSONArray recordsJSONArray = jSONObject.getJSONArray(LRuiConstants.KEY_RECORDS);
			// Every record is put into the same LData, so for a repeated key the last record's
			// value is kept.
			for (int i = 0; i < recordsJSONArray.length(); i++) {
				JSONObject rowDataJSONObject = recordsJSONArray.getJSONObject(i);
				Iterator  keys = rowDataJSONObject.keys();
				
				while (keys.hasNext()) {
					String key = (String) keys.next();
					String value = rowDataJSONObject.optString(key);
					
					// 웹 프레임워크의 CUD 필터링을 위해서 정보를 전달하기 위한 키와 값을 설정한다.
					if (key.equals(LRuiConstants.METADATA_RECORD_STATE)) {
						if("1".equals(value)) {
							lData.put("DEVON_CUD_FILTER_KEY", "DEVON_CREATE_FILTER_VALUE");
						} else if("2".equals(value)) {
							lData.put("DEVON_CUD_FILTER_KEY", "DEVON_UPDATE_FILTER_VALUE");
						} else if("3".equals(value)) {
							lData.put("DEVON_CUD_FILTER_KEY", "DEVON_DELETE_FILTER_VALUE");
						}
					}
					
					lData.put(key, value);
				}
			}
		} catch (Exception e) {
			LExceptionPitcher.throwDevonException(
					"FRM_RUI_002", 
					LRuiConverter.class,
					"convertToLData(ServletRequest req, String dataSetId)", 
					e);
		}
		
		return lData;
	}
}
