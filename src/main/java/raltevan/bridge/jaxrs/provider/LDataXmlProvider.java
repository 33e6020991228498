/*
 * Serialises LDataProtocol values, or lists of them, as XML to the JAX-RS response stream through
 * LXmlConverter, writing in the encoding taken from getEncoding. writeTo calls marshalCollection
 * for types CXF's InjectionUtils reports as a collection or array, and marshal otherwise.
 */
package raltevan.bridge.jaxrs.provider;

import devon.core.collection.LDataProtocol;
import devon.core.exception.DevonException;
import devon.core.exception.LExceptionPitcher;
import devon.core.util.LNullUtils;
import devon.core.util.converter.LXmlConverter;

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

@Produces({"application/xml"})
@Consumes({"application/xml"})
@Provider
public class LDataXmlProvider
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
	    		// Only DevonException is translated, under FRM_RST_006; an IOException from the
	    		// writers reaches the caller unchanged, unlike in the JSON provider.
	    		LExceptionPitcher.throwIOException("FRM_RST_006", this.getClass(), "Object obj, Class<?> cls, Type genericType, Annotation[] anns, MediaType mt, MultivaluedMap<String, Object> headers, OutputStream os", e);
	   	}
    	 
	}
	
	protected void marshal(Object obj, String encoding, OutputStream os) throws DevonException,  IOException {
		 try {
				OutputStreamWriter writer = new OutputStreamWriter(os, encoding);
				LXmlConverter converter = new LXmlConverter();
				// The encoding is passed to the converter only when LNullUtils reports a value;
				// marshalCollection below sets it unconditionally.
				if(LNullUtils.notNone(encoding)) {
					converter.setEncoding(encoding);
				}
				// Any object handed in must implement LDataProtocol, since it is cast without a
				// check.
				converter.convertToXml((LDataProtocol)obj, writer);
				writer.flush();
				writer.close();
		} catch (DevonException e) {
			LExceptionPitcher.throwDevonException("FRM_RST_004", this.getClass(), "marshal(Object obj, OutputStream os)", e);
		}
	}
	
	protected void marshalCollection(Object collection, String encoding, OutputStream os) throws DevonException,  IOException {
		 try {
				OutputStreamWriter writer = new OutputStreamWriter(os, encoding);
				LXmlConverter converter = new LXmlConverter();
				converter.setEncoding(encoding);
				// The collection is passed to the converter as a List, not converted to an array
				// as the JSON provider does.
				converter.convertToXml((List<?>)collection, writer);
				writer.flush();
				writer.close();
		} catch (DevonException e) {
			LExceptionPitcher.throwDevonException("FRM_RST_005", this.getClass(), "marshal(Object obj, OutputStream os)", e);
		}
	}
	
	
}
