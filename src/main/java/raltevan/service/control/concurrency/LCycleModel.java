/*
 * Holds the five parsed fields of one cron-style cycle expression, built by
 * LConfigManager.parseCycle after it splits an entry on whitespace into exactly five parts;
 * callers read each field back through the getters.
 */
package raltevan.service.control.concurrency;

import devon.core.util.parser.LToken;

/**
 * 크론탭 형식 cycle 설정의 각 필드 토큰을 담는다.
 */
class LCycleModel {

    /**
     * Ranges passed to LCronParser are minutes 0-59, hours 0-23, dates 1-31, months 1-12 and days
     * of week 1-7.
     */
    private LToken minutesToken;

    private LToken hoursToken;

    private LToken datesToken;

    private LToken monthsToken;

    private LToken daysOfWeekToken;

    private LCycleModel() {
    };

    LCycleModel(LToken minutesToken, LToken hoursToken, LToken datesToken, LToken monthsToken, LToken daysOfWeekToken) {
        this.minutesToken = minutesToken;
        this.hoursToken = hoursToken;
        this.datesToken = datesToken;
        this.monthsToken = monthsToken;
        this.daysOfWeekToken = daysOfWeekToken;
    }

    LToken getMinutesToken() {
        return minutesToken;
    }

    LToken getHoursToken() {
        return hoursToken;
    }

    LToken getDatesToken() {
        return datesToken;
    }

    LToken getMonthsToken() {
        return monthsToken;
    }

    LToken getDaysOfWeekToken() {
        return daysOfWeekToken;
    }

    @Override
    public String toString() {
        // Joins the tokens in cron field order, separated by single spaces.
        StringBuffer strbuf = new StringBuffer();

        strbuf.append(minutesToken).append(" ").append(hoursToken).append(" ").append(datesToken).append(" ").append(monthsToken).append(" ").append(daysOfWeekToken);
        return strbuf.toString();
    }
}
