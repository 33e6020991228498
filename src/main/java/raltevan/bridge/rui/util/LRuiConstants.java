package raltevan.bridge.rui.util;

/**
 * rui의 데이터 형식 API 및 프로토콜에서 사용하는 키와 명칭을 정의 한다.
 * rui 에 정의된 json 포맷을 기본으로 사용한다. <br>
 */
public class LRuiConstants {
	/**
	 * Holds only constants and is never instantiated.
	 */
	private LRuiConstants() {

	}

	/** json 프로토콜의 레코드 id 칼럼명 */
	public static final String METADATA_RECORD_ID = "id";

	/** json 프로토콜의 기본 데이터셋 명칭 */
	public static final String METADATA_DATASET_DEFAULT_NAME = "dataSet";

	/** json 프로토콜상에서 데이터셋 아이디 */
	public static final String METADATA_DATASET_ID = "dataSetId";

	/** json 프로토콜상에서 레코드 상태 */
	public static final String METADATA_RECORD_STATE = "duistate";

	/** dui 레코드셋 전체 데이터 json을 parameter 로 넘겨줄때 사용하는 key 값 */
	public static final String KEY_DATASETDATA = "dui_datasetdata";

	/** dui 단일 레코드 데이터 json을 넘겨줄때 사용하는 key 값 */
	public static final String KEY_DATA = "dui_data";

	/** json 프로토콜안에서 레코드 배열 JSONArray 의 key */
	public static final String KEY_RECORDS = "records";

	/** json 프로토콜안에서 메터 데이터(idColumn, stateColumn, dataSetId, totalCount) JSONObject의 key */
	public static final String KEY_METADATA = "metaData";
}
