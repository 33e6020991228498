/*
 * Contract for a command that LGauceCommandEngine instantiates by class name and calls with the
 * servlet and GAUCE request and response; exceptions it throws propagate through the engine.
 */
package raltevan.bridge.gauce.command;

import com.gauce.io.GauceRequest;
import com.gauce.io.GauceResponse;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 
 * GAUCE 요청을 처리하는 Command 인터페이스
 * 
 */

public interface LGauceCommandIF
{

    public void execute(HttpServletRequest httpservletrequest, HttpServletResponse httpservletresponse, GauceRequest gRequest, GauceResponse gResponse) throws Exception;
}
