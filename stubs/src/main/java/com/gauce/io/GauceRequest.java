// Stand-in for the GAUCE server library's request (com.gauce.io.GauceRequest; proprietary, served
// by no registry): the datasets a GAUCE client sent, read by the commands of the GAUCE channel.
// Wire format of this stand-in: see com.gauce.ServiceLoader.
package com.gauce.io;

import com.gauce.GauceDataSet;

import java.io.IOException;

public interface GauceRequest {

	/**
	 * The dataset the client sent under name, null when it sent none. The request body is read at
	 * the first call; a body that is no GAUCE document throws IOException.
	 */
	GauceDataSet getGauceDataSet(String name) throws IOException;
}
