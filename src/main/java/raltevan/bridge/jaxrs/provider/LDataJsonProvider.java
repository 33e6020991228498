/*
 * Writes LData, LMultiData or a list of such values as JSON with a header to the JAX-RS response
 * stream, using the encoding that getEncoding derives from the media type and headers. writeTo
 * calls marshalCollection for types that CXF's InjectionUtils treats as a collection or array and
 * marshal for everything else. It turns a conversion or I/O failure into an IOException tagged
 * with a message code.
 */
package raltevan.bridge.jaxrs.provider;

import devon.core.collection.LData;
import devon.core.collection.LMultiData;
import devon.core.exception.DevonException;
import devon.core.exception.LExceptionPitcher;
import devon.core.util.converter.LJsonMessageConverter;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.List;

import javax.ws.rs.Consumes;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.ext.Provider;

import org.apache.cxf.jaxrs.utils.InjectionUtils;

@Produces({"application/json"})
@Consumes({"application/json"})
@Provider
public class LDataJsonProvider
    extends LAbstractLDataProvider
{

	public void writeTo(Object obj, Class<?> cls, Type genericType,
			Annotation[] anns, MediaType mt,
			MultivaluedMap<String, Object> headers, OutputStream os)
			throws IOException {
    	
    	 try {
    		 String encoding = getEncoding(mt, headers);
    		 if (InjectionUtils.isSupportedCollectionOrArray(cls)) {
    			 marshalCollection(obj, encoding, os);
    		 } else {
    			 marshal(obj, encoding, os);
    		 }
    	} catch (DevonException e) {
    		// Conversion errors become IOException under FRM_RST_003; plain I/O errors are
    		// rewrapped under FRM_DVN_002 rather than passed through unchanged.
    		LExceptionPitcher.throwIOException("FRM_RST_003", this.getClass(), "Object obj, Class<?> cls, Type genericType, Annotation[] anns, MediaType mt, MultivaluedMap<String, Object> headers, OutputStream os", e);
    	} catch (IOException e2) {
    		LExceptionPitcher.throwIOException("FRM_DVN_002", this.getClass(), "Object obj, Class<?> cls, Type genericType, Annotation[] anns, MediaType mt, MultivaluedMap<String, Object> headers, OutputStream os", e2);
    	}

	}
	
	protected void marshal(Object obj, String encoding, OutputStream os) throws DevonException,  IOException {
		try {
			OutputStreamWriter writer = new OutputStreamWriter(os, encoding);
			// Only LData and LMultiData are converted; any other object writes nothing, yet the
			// writer is still flushed and closed.
			if(obj instanceof LData) {
				LJsonMessageConverter.convertToMessageWithHeader((LData)obj, writer);	
			} else if(obj instanceof LMultiData) {
				LJsonMessageConverter.convertToMessageWithHeader((LMultiData)obj, writer);
			}
			writer.flush();
			// Closing the OutputStreamWriter also closes the response stream it wraps.
			writer.close();
		} catch (DevonException e) {
			LExceptionPitcher.throwDevonException("FRM_RST_001", this.getClass(), "marshal(Object obj, OutputStream os)", e);
		}
	}
	
	protected void marshalCollection(Object collection, String encoding, OutputStream os) throws DevonException,  IOException {
		try {
			OutputStreamWriter writer = new OutputStreamWriter(os, encoding);
			// The value is cast to List and converted as an Object array.
			LJsonMessageConverter.convertToMessageWithHeader(((List<?>)collection).toArray(), writer);
			writer.flush();
			writer.close();
		} catch (DevonException e) {
			LExceptionPitcher.throwDevonException("FRM_RST_002", this.getClass(), "marshalCollection(Object collection, OutputStream os)", e);
		}
	}

}
