package raltevan.bridge.flex;

import devon.core.collection.LData;
import devon.core.collection.LMultiData;
import devon.core.exception.DevonException;

import raltevan.front.channel.context.LActionContext;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

/**
 * 데이터를 Flex에서 사용하기 위해 data를 json으로 저장하고 이를 일괄적으로 관리한다.
 * 
 */
public class LFlex {

	/**
	 * Everything added is kept here under its key, and write() sends it all as one JSON object.
	 */
	private final LData flex = new LData();

	private static final String FLEX_JSON_ENCODING_TYPE = "UTF-8";
	
	/**
	 * Flex에서 사용할 데이터를 json 형태로 저장한다.
	 * @param String key, LData data
	 */
	public void add(String key, LData data) throws DevonException {
		flex.set(key, data);
	}

	/**
	 * Flex에서 사용할 데이터를 json 형태로 저장한다.
	 * @param String key, LMultiData mdata
	 */
	@SuppressWarnings("unchecked")
	public void add(String key, LMultiData mdata) throws DevonException {
		// Rows are copied in index order into a plain List so they come out as a JSON array.
		List list  = new ArrayList();
		for (int inx = 0; inx < mdata.getDataCount(); inx++) {
			list.add(mdata.getLData(inx));
		}
		
		flex.set(key, list);
	}
	
	/**
	 * 저장된 json을 바로 out stream으로 전송한다.
	 */
	public void write() throws DevonException {

		HttpServletResponse response = LActionContext.getHttpServletResponse();
		// This must come before getWriter(), because the servlet API ignores a character encoding
		// set after the writer is obtained.
		response.setCharacterEncoding(FLEX_JSON_ENCODING_TYPE);
		
		PrintWriter printWriter = null;
		try {
			printWriter = response.getWriter();
			printWriter.write(new JSONObject(flex).toString());
			
		} catch (Exception e) {
			// The writer is null only when getWriter() failed, and then nothing is sent.
			if (printWriter != null) 
				printWriter.write("error while writing");
			
		} finally {
			if (printWriter != null) {
				printWriter.flush();
				printWriter.close();
			}
		}
	}
}
