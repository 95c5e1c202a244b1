/*
 * Plain holder for one event: ten string fields with matching getters and setters and no checks,
 * so null or empty values pass through unchanged. EventCalculateBean extends it and keys its
 * counts on the id and the two args.
 */
package com.jalnoren.aiolos.pojo;

/**
 * One analytics event, written to event.cache as a JSON line.
 */
public class EventBean {
    private String eventid;
    private String eventSessionid;
    private String eventType;
    private String eventValue;
    private String eventExtra;
    private String eventCode1;
    /**
     * Together with eventid and eventArg2, this forms the count key in EventCalculateBean; the
     * code, value, extra and session fields play no part in it.
     */
    private String eventArg1;
    private String eventCode2;
    private String eventArg2;
    /**
     * A version string stored per event, apart from the app block's own appVersion.
     */
    private String appversion;

    public String getEventid() {
        return eventid;
    }

    public void setEventid(String eventid) {
        this.eventid = eventid;
    }

    public String getEventSessionid() {
        return eventSessionid;
    }

    public void setEventSessionid(String eventSessionid) {
        this.eventSessionid = eventSessionid;
    }

    public String getEventType() {
        return eventType;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public String getEventValue() {
        return eventValue;
    }

    public void setEventValue(String eventValue) {
        this.eventValue = eventValue;
    }

    public String getEventExtra() {
        return eventExtra;
    }

    public void setEventExtra(String eventExtra) {
        this.eventExtra = eventExtra;
    }

    public String getEventCode1() {
        return eventCode1;
    }

    public void setEventCode1(String eventCode1) {
        this.eventCode1 = eventCode1;
    }

    public String getEventArg1() {
        return eventArg1;
    }

    public void setEventArg1(String eventArg1) {
        this.eventArg1 = eventArg1;
    }

    public String getEventCode2() {
        return eventCode2;
    }

    public void setEventCode2(String eventCode2) {
        this.eventCode2 = eventCode2;
    }

    public String getEventArg2() {
        return eventArg2;
    }

    public void setEventArg2(String eventArg2) {
        this.eventArg2 = eventArg2;
    }

    public String getAppversion() {
        return appversion;
    }

    public void setAppversion(String appversion) {
        this.appversion = appversion;
    }
}
