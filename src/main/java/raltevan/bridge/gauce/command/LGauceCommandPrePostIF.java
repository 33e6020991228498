/*
 * Optional hooks around a command's execute. The engine calls them only when the same object also
 * implements LGauceCommandIF.
 */
package raltevan.bridge.gauce.command;

import com.gauce.io.GauceRequest;
import com.gauce.io.GauceResponse;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 
 * Command 실행 전후에 수행할 처리를 정의하는 인터페이스
 * 
 */

public interface LGauceCommandPrePostIF
{

    public void pre(HttpServletRequest httpservletrequest, HttpServletResponse httpservletresponse,GauceRequest gRequest, GauceResponse gResponse) throws Exception;

    /**
     * post is not called when pre or execute throws.
     */
    public void post(HttpServletRequest httpservletrequest, HttpServletResponse httpservletresponse,GauceRequest gRequest, GauceResponse gResponse) throws Exception;

}
