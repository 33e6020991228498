// Stand-in for the GAUCE server library's response (com.gauce.io.GauceResponse; proprietary,
// served by no registry), written from its callers (the GAUCE channel servlet, its commands):
// datasets and an error sent back to the GAUCE client. Wire format: see com.gauce.ServiceLoader.
package com.gauce.io;

import com.gauce.GauceDataSet;

public interface GauceResponse {

	/** sends dataset under name (its columns and rows as they are at flush) */
	void addDataSet(String name, GauceDataSet dataSet);

	/** sends an error: type (e.g. "ERROR"), code and message */
	void writeException(String type, String code, String message);

	/** writes the document (datasets and error) to the HTTP response; only the first call writes */
	void flush();

	/** commits the HTTP response (headers and buffered body go out) */
	void commit();

	/** closes the HTTP response's output stream */
	void close();
}
