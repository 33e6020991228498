// Stand-in for the GAUCE server library's per-request service (com.gauce.GauceService;
// proprietary, served by no registry), written from its callers (the GAUCE channel servlet): the
// GAUCE request and response of one HTTP exchange, made by ServiceLoader.newService().
package com.gauce;

import com.gauce.io.GauceRequest;
import com.gauce.io.GauceResponse;

public interface GauceService {

	GauceRequest getGauceRequest();

	GauceResponse getGauceResponse();
}
