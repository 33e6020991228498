/*
 * Mutable record of monitoring values for one request, filled in through
 * LRequestMonitoringContext. Stack traces and query ids build up across calls, while the other
 * fields are simply overwritten by their setters.
 */
package raltevan.front.channel.context;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Http Request, JMS(Async), Reactor/Scheduler 등의 처리 로직에서의 모니터링, 진단, 추적등의 목적정보를 담는다.<br>
 */
public class LRequestMonitoringData {

    private String action;
    private String datetime;
    private double lapTime;
    private String address;
    /**
     * Each added trace is appended after the earlier ones; no method here resets it.
     */
    private StringWriter exceptionTrace = new StringWriter();
    private String errorFlag;
    private StringBuffer queryStatementId = new StringBuffer(); // 여러 쿼리 id를 줄 단위로 보관
    private String xsyncData;

	public String getExceptionTrace() {
		return exceptionTrace.toString();
	}

	/**
	 * 트래이스를 보관함.<br>
	 * <br>
	 * @param e
	 */
	public void addExceptionTrace(Throwable e) {
		// Recording any exception also marks the record as an error with "Y", overriding an
		// earlier "N".
		e.printStackTrace(new PrintWriter(exceptionTrace));
		setErrorFlag("Y");
	}

    public String getQueryStatementId() {
        return queryStatementId.toString();
    }

    /**
     * 실행한 쿼리문의 id를 등록함.
     * @param queryStatementId
     */
    public void addQueryStatementId( String queryStatementId ) {
        // A separator goes only between ids: adding "a" then "b" gives "a", the platform line
        // separator, then "b", with none leading or trailing.
        if (this.queryStatementId.length() > 0) {
            this.queryStatementId.append( System.getProperty( "line.separator" ) );
        }

        this.queryStatementId.append( queryStatementId );
    }
	
	public String getAction() {
        return action;
    }

    public void setAction( String action ) {
        this.action = action;
    }

    public String getDatetime() {
        return datetime;
    }

    public void setDatetime( String datetime ) {
        this.datetime = datetime;
    }

    public double getLapTime() {
        return lapTime;
    }

    public void setLapTime( double lapTime ) {
        this.lapTime = lapTime;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress( String address ) {
        this.address = address;
    }
    
    public String getErrorFlag() {
        return errorFlag;
    }

    public void setErrorFlag( String errorFlag ) {
        this.errorFlag = errorFlag;
    }

    public String getXsyncData() {
        return xsyncData;
    }

    public void setXsyncData( String xsyncData ) {
        this.xsyncData = xsyncData;
    }
}
