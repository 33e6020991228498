/*
 * Holds one from/to pair that LConfigManager.parseDuration parsed from a "start-end" entry in
 * yyyy/MM/dd HH:mm:ss form.
 */
package raltevan.service.control.concurrency;

import java.util.Date;

/**
 * duration 설정의 시작과 끝 시간을 담는다.
 */
class LDurationModel {

    private Date fromDate;

    private Date toDate;

    private LDurationModel() {
    };

    LDurationModel(Date fromDate, Date toDate) {
        this.fromDate = fromDate;
        this.toDate = toDate;
    }
    
    Date getToDate() {
        return toDate;
    }

    Date getFromDate() {
        return fromDate;
    }
    
    @Override
    public String toString() {
        // Prints each Date in its default text form, not the configured pattern, joined by a
        // hyphen.
        StringBuffer strbuf = new StringBuffer();
        strbuf.append(fromDate).append("-").append(toDate);
        return strbuf.toString();
    }
}
