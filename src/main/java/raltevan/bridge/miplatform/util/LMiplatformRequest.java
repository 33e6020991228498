/*
 * Wraps a servlet request that carries platform data and reads it into LData and LMultiData
 * containers. The constructor picks the body charset from the accept-charset header and builds the
 * PlatformRequest with it. receiveData then reads the variable list and dataset list once and
 * merges plain HTTP parameters into one LData. Every data getter throws LMiplatformException until
 * receiveData has run, so it must be called first. Each named dataset goes through
 * LMiplatformConverter, and a null result becomes an empty container carrying the dataset name.
 */
package raltevan.bridge.miplatform.util;

import com.tobesoft.platform.PlatformRequest;
import com.tobesoft.platform.data.Dataset;
import com.tobesoft.platform.data.DatasetList;
import com.tobesoft.platform.data.VariableList;

import devon.core.collection.LData;
import devon.core.collection.LMultiData;

import java.io.IOException;
import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;

public class LMiplatformRequest {

	private final HttpServletRequest httpRequest;
	
	private boolean isReceived = false;
	
	private int method = 0;
	
	private String charset = LMiplatformConverter.DEFAULT_CHARSET;
	
	private LData paramData = null;
	
	private final PlatformRequest pRequest;
	
	private VariableList vl = null;
	
	private DatasetList dl = null;
	
	public LMiplatformRequest(HttpServletRequest httpRequest) throws IOException{
		this.httpRequest = httpRequest;
		
		// This is the same compress method value the response constructors use by default;
		// receiveData may replace it.
		method = 3;
		// The first charset named in a client accept-charset header replaces the default charset used to parse the body.
		String acceptCharset = httpRequest.getHeader("accept-charset");
		if (acceptCharset!=null){
			// For "utf-8;q=0.7, iso-8859-1", splitting on commas gives "utf-8;q=0.7", then
			// splitting on semicolons and trimming gives "utf-8".
			String firstCharset = acceptCharset.split(",")[0].split(";")[0].trim();
			// A header such as ",utf-8" yields an empty first entry, so the default charset is
			// kept.
			if (firstCharset.length() > 0){
				charset = firstCharset;
			}
		}
		
		// The platform request keeps this charset; a later setCharset only changes what getCharset
		// reports.
		pRequest = new PlatformRequest(httpRequest,charset);
	}
	
	public String getCharset() {
		return charset;
	}
	
	public void setCharset(String charset) {
		this.charset = charset;
	}
	
	public int getCompressMethod() {
		return method;
	}
	
	public void setCompressMethod(int method) {
		this.method = method;
	}
	
	/**
	 * The order flag is passed to the converter unchanged; a null conversion is replaced by an
	 * empty LData named after the dataset.
	 */
	public LData getDataset(String datasetName,boolean isOrder) throws LMiplatformException{
		if (dl==null){
			throw new LMiplatformException();
		}
		
		LData retDataset = LMiplatformConverter.convertToLData(dl.getDataset(datasetName),isOrder);
		if (retDataset == null){
			return new LData(datasetName);
		}else{
			return retDataset;
		}
	}
	
	public LData getDataset(String datasetName) throws LMiplatformException{
		if (dl==null){
			throw new LMiplatformException();
		}

		LData retDataset = LMiplatformConverter.convertToLData(dl.getDataset(datasetName));
		if (retDataset == null){
			return new LData(datasetName);
		}else{
			return retDataset;
		}
	}
	 
	/**
	 * Same null handling as getDataset, but the dataset goes through the converter's job-type
	 * conversion.
	 */
	public LData getDatasetWithJobType(String datasetName,boolean isOrder) throws LMiplatformException{
		if (dl==null){
			throw new LMiplatformException();
		}
		
		LData retDataset = LMiplatformConverter.convertToLDataWithJobType(dl.getDataset(datasetName),isOrder);
		if (retDataset == null){
			return new LData(datasetName);
		}else{
			return retDataset;
		}
	}
	
	public LData getDatasetWithJobType(String datasetName) throws LMiplatformException{
		if (dl==null){
			throw new LMiplatformException();
		}

		LData retDataset = LMiplatformConverter.convertToLDataWithJobType(dl.getDataset(datasetName));
		if (retDataset == null){
			return new LData(datasetName);
		}else{
			return retDataset;
		}
	}
	
	/**
	 * Returns multi-row data as LMultiData, with an empty named LMultiData in place of a null
	 * conversion.
	 */
	public LMultiData getMultiDataset(String datasetName,boolean isOrder) throws LMiplatformException{
		if (dl==null){
			throw new LMiplatformException();
		}

		LMultiData retDataset = LMiplatformConverter.convertToLMultiData(dl.getDataset(datasetName),isOrder);
		if (retDataset == null){
			return new LMultiData(datasetName);
		}else{
			return retDataset;
		}
	}
	
	public LMultiData getMultiDataset(String datasetName) throws LMiplatformException{
		if (dl==null){
			throw new LMiplatformException();
		}

		LMultiData retDataset = LMiplatformConverter.convertToLMultiData(dl.getDataset(datasetName));
		if (retDataset == null){
			return new LMultiData(datasetName);
		}else{
			return retDataset;
		}
	}
	
	public LMultiData getMultiDatasetWithJobType(String datasetName,boolean isOrder) throws LMiplatformException{
		if (dl==null){
			throw new LMiplatformException();
		}

		LMultiData retDataset = LMiplatformConverter.convertToLMultiDataWithJobType(dl.getDataset(datasetName),isOrder);
		if (retDataset == null){
			return new LMultiData(datasetName);
		}else{
			return retDataset;
		}
	}
	
	public LMultiData getMultiDatasetWithJobType(String datasetName) throws LMiplatformException{
		if (dl==null){
			throw new LMiplatformException();
		}

		LMultiData retDataset = LMiplatformConverter.convertToLMultiDataWithJobType(dl.getDataset(datasetName));
		if (retDataset == null){
			return new LMultiData(datasetName);
		}else{
			return retDataset;
		}
	}
	

	/**
	 * Returns the platform dataset without conversion and without replacing a null result.
	 */
	public Dataset getRealDataset(String datasetName) throws LMiplatformException{
		if (dl==null){
			throw new LMiplatformException();
		}
		
		return dl.getDataset(datasetName);
	}
	
	/**
	 * Throws until receiveData has assigned the parameter data.
	 */
	public LData getParamData() throws LMiplatformException {
		if (paramData == null){
			throw new LMiplatformException();
		}
		return paramData;
	}
	
	/**
	 * 마이플랫폼의 Dataset을 받아온다.
	 * @throws Exception
	 */
	public void receiveData() throws Exception{
		// The flag is set before the platform read, so a second call after a failed read returns
		// at once; dl then stays null and the getters keep throwing.
		if (isReceived) return;
		
		isReceived = true;
		
		/**
		 * 마이플랫폼 request를 receive한다.
		 */
		pRequest.receiveData();
		
		/*
		 * parameter data
		 */
		vl = pRequest.getVariableList();
		/*
		 * source dataset
		 */
		dl = pRequest.getDatasetList();
		
		// Starts empty so HTTP parameters can still be merged when the body carries no platform
		// data.
		paramData = new LData();
		
		/**
		 * 여기서 읽어드릴때 Charset와 Compress Method를 알아낸다.
		 */
		/*
		 * content-length로 읽어드릴 parameter량을 알아낸다.
		 */
		int contentsLength = 0;

		if(httpRequest != null) {
			contentsLength = (int)(httpRequest.getContentLength());
		}
		// getContentLength returns -1 when the length is unknown, so only a body of known positive
		// length updates the compress method and charset and replaces paramData with the converted
		// variables.
		if(contentsLength > 0) {
			method = pRequest.getCompressMethod();
			charset = pRequest.getCharset();
			/*
			 * high frequency variable 를 읽어드림
			 */
			paramData = LMiplatformConverter.readParamRequest(vl);
		}
		
		/**
		 * HttpRequest에서의 parameter는 그대로 들어가도록 한다.
		 */
		
		String paramName = null, paramValue = null;

		// HTTP parameters are written after the platform variables, so one with the same name
		// overwrites the variable; getParameter gives only the first value of a multi-valued
		// parameter.
		Enumeration paramNames = httpRequest.getParameterNames(); 
		while(paramNames.hasMoreElements()) {
			paramName = null;
		    paramValue = null;
		    
			paramName = (String)paramNames.nextElement();
			if(paramName != null) {
				paramValue = httpRequest.getParameter(paramName);
				if(paramValue != null) {
					paramData.setString(paramName, paramValue);
				}
			}
		}
	}
	
	public HttpServletRequest getHttpRequest(){
		return httpRequest;
	}
	
	public PlatformRequest getPlatformRequest(){
		return pRequest;
	}
}
