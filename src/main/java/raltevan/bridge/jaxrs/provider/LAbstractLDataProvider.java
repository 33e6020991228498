/*
 * Bridges JAX-RS message bodies and the LData collections. readFrom turns a request body into
 * LData or LMultiData: JSON when the media subtype ends in "json", XML otherwise. isWriteable
 * decides which values the subclasses' writeTo receives. getEncoding picks the character set, and
 * readFrom passes it no headers, so reads use only the media type's charset or UTF-8.
 */
package raltevan.bridge.jaxrs.provider;

import devon.core.collection.LData;
import devon.core.collection.LDataProtocol;
import devon.core.collection.LMultiData;
import devon.core.exception.DevonException;
import devon.core.exception.LExceptionPitcher;
import devon.core.util.converter.LJsonMessageConverter;
import devon.core.util.converter.LXmlConverter;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.ext.MessageBodyReader;
import javax.ws.rs.ext.MessageBodyWriter;

/**
 * LDataJsonProvider, LDataXmlProvider의 공통 부분.
 * <ul>
 * <li>쓰기: LData, LMultiData(LDataProtocol) 또는 그 List. 실제 쓰기(writeTo)는 하위 클래스가 한다.</li>
 * <li>읽기: 요청 본문을 LData 또는 LMultiData로 읽는다. media type이 json이면 JSON, 아니면 XML로 읽는다.</li>
 * <li>encoding: media type의 charset, 없으면 응답 헤더 Content-Type의 charset, 없으면 UTF-8.</li>
 * </ul>
 */
public abstract class LAbstractLDataProvider implements MessageBodyReader<Object>, MessageBodyWriter<Object> {

	private static final String DEFAULT_ENCODING = "UTF-8";

	/**
	 * Precedence is the media type's charset, then the charset of the first Content-Type header,
	 * then UTF-8; for example, "application/json" with header "text/xml; charset=EUC-KR" yields
	 * EUC-KR.
	 */
	public String getEncoding(MediaType mt, MultivaluedMap<String, Object> headers) {
		String encoding = mt == null ? null : mt.getParameters().get(MediaType.CHARSET_PARAMETER);
		if (encoding == null && headers != null) {
			Object contentType = headers.getFirst(HttpHeaders.CONTENT_TYPE);
			if (contentType != null) {
				encoding = MediaType.valueOf(contentType.toString()).getParameters().get(MediaType.CHARSET_PARAMETER);
			}
		}
		return encoding == null ? DEFAULT_ENCODING : encoding;
	}

	public boolean isReadable(Class<?> type, Type genericType, Annotation[] annotations, MediaType mt) {
		return type == LData.class || type == LMultiData.class;
	}

	public Object readFrom(Class<Object> type, Type genericType, Annotation[] annotations, MediaType mt,
			MultivaluedMap<String, String> headers, InputStream is) throws IOException, WebApplicationException {
		Reader in = new InputStreamReader(is, getEncoding(mt, null));
		try {
			// A null media type goes to XML; subtypes such as "json" or "vnd.x+json" both match.
			if (mt != null && mt.getSubtype().endsWith("json")) {
				StringBuffer sb = new StringBuffer();
				char[] buf = new char[4096];
				// The JSON converter takes a String, so the whole body is buffered in 4096-char
				// chunks first.
				for (int n; (n = in.read(buf)) != -1;) {
					sb.append(buf, 0, n);
				}
				// Only the exact LMultiData class yields LMultiData; any other readable type
				// becomes LData.
				return LMultiData.class.equals(type) ? LJsonMessageConverter.convertToLMultiData(sb.toString())
						: LJsonMessageConverter.convertToLData(sb.toString());
			}
			LXmlConverter converter = new LXmlConverter();
			return LMultiData.class.equals(type) ? converter.convertToLMultiData(in) : converter.convertToLData(in);
		} catch (DevonException e) {
			// Converter failures reach the JAX-RS runtime as an IOException coded FRM_DVN_002.
			LExceptionPitcher.throwIOException("FRM_DVN_002", this.getClass(), "readFrom(Class<Object> type, Type genericType, Annotation[] annotations, MediaType mt, MultivaluedMap<String, String> headers, InputStream is)", e);
			return null;
		}
	}

	/**
	 * LDataProtocol, 또는 원소가 LDataProtocol인(원소 타입을 모르면 어느) List.
	 */
	public boolean isWriteable(Class<?> type, Type genericType, Annotation[] annotations, MediaType mt) {
		if (LDataProtocol.class.isAssignableFrom(type)) {
			return true;
		}
		if (!List.class.isAssignableFrom(type)) {
			return false;
		}
		// List<LData> is writeable and List<String> is not; a wildcard such as List<? extends
		// LData> is not a Class, so it is refused.
		if (genericType instanceof ParameterizedType) {
			Type element = ((ParameterizedType) genericType).getActualTypeArguments()[0];
			return element instanceof Class && LDataProtocol.class.isAssignableFrom((Class<?>) element);
		}
		// A raw List, whose element type is unknown, is accepted.
		return true;
	}

	public long getSize(Object obj, Class<?> type, Type genericType, Annotation[] annotations, MediaType mt) {
		// -1 tells the runtime the length is not known in advance.
		return -1;
	}
}
