/*
 * Collects output parameters and datasets for a platform response and writes them through
 * PlatformResponse when sendData is called. Parameters collect in an LData and become entries of
 * the variable list only inside sendData. Constructors default the compress method to 3 and the
 * charset to the converter's default. The auto-send and platform-response flags are only stored
 * and returned here.
 */
package raltevan.bridge.miplatform.util;

import com.tobesoft.platform.PlatformResponse;
import com.tobesoft.platform.data.Dataset;
import com.tobesoft.platform.data.DatasetList;
import com.tobesoft.platform.data.VariableList;

import devon.core.collection.LData;

import java.io.IOException;

import javax.servlet.http.HttpServletResponse;

public class LMiplatformResponse {

	private HttpServletResponse response = null;
	
	private PlatformResponse pResponse = null;
	
	private boolean isMiplatformResponse = true;
	
	private boolean isAutoSend = true;
	
	private LData paramData = null;
	
	private VariableList outVl = null;
	
	private DatasetList outDl = null;
	
	public LMiplatformResponse(HttpServletResponse httpResponse) throws IOException{
		this(httpResponse, 3, LMiplatformConverter.DEFAULT_CHARSET);
	}
	
	public LMiplatformResponse(HttpServletResponse httpResponse, String charset) throws IOException{
		this(httpResponse, 3, charset);
	}
	
	public LMiplatformResponse(HttpServletResponse httpResponse, int compMethod) throws IOException{
		this(httpResponse, compMethod, LMiplatformConverter.DEFAULT_CHARSET);
	}
	
	public LMiplatformResponse(HttpServletResponse httpResponse, int compMethod,String charset) throws IOException{
		this.response = httpResponse;
		pResponse = new PlatformResponse(httpResponse, compMethod,charset);
		// Starts empty so setParam and setParamString work before any setParamData call.
		paramData = new LData();
		pResponse.setCharset(charset);
		outVl = new VariableList();
		outDl = new DatasetList();
	}
	
	/**
	 * 자동으로 마이플랫폼 관련 데이터를 response에 써주는 옵션.. 마이플랫폼을 사용하는 중간에 
	 * 마이플랫폼이 아닌 다른 타입을 Feed 하기 전에 설정한다.
	 * 기본값은 true 
	 */
	public boolean getIsAutoSend(){
		return isAutoSend;
	}
	
	public void setIsAutoSend(boolean isAutoSend){
		this.isAutoSend = isAutoSend;
	}
    /**
	 * Charset을 설정한다.
	 * @param charset
	 */
	public void setCharset(String charset){
		pResponse.setCharset(charset);
	}
	
	/**
	 * Parameter Data를 설정한다.
	 * @param paramData
	 */
	public void setParamData(LData paramData){
		// Replacing the LData drops values set earlier through setParam; a null argument makes
		// later setParam calls throw NullPointerException.
		this.paramData = paramData;
	}
	
	/**
	 *  parameter data를 세팅한다.
	 * @param key
	 * @param value
	 */
	public void setParam(Object key,Object value){
		// Values are only held here until sendData converts them.
		paramData.put(key,value);
	}
	
	public void setParamString(Object key,String value){
		paramData.setString(key,value);
	}
	
	/**
	 * Dataset을 추가한다.
	 * @param datasetName
	 * @param outDs
	 */
	public void addDataset(String datasetName, Dataset outDs){
		outDl.addDataset(datasetName, outDs);
	}
	
	/**
	 * Dataset을 추가한다.
	 * @param outDs
	 */
	public void addDataset(Dataset outDs){
		outDl.addDataset(outDs);
	}
	
	/**
	 * 마이플랫폼의 포멧에 맞게 paramData변수를 변환해서 Response에 실어서 보낸다.
	 * @throws IOException
	 */
	public void sendData() throws IOException {
		// Each call converts the current parameters into the same outVl before sending, so
		// parameters set after a send reach the client only if sendData runs again.
		LMiplatformConverter.convertParamToVariableList(paramData,outVl);
		pResponse.sendData(outVl,outDl);
	}
	
	public boolean isMiplatformResponse() {
		return isMiplatformResponse;
	}
	
	public void setMiplatformResponse(boolean isMiplatformResponse) {
		this.isMiplatformResponse = isMiplatformResponse;
	}
	
	public HttpServletResponse getResponse(){
		return response;
	}
	
	public PlatformResponse getPlatformResponse(){
		return pResponse;
	}
}
