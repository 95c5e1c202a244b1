/*
 * Four strings about an install's source, all set through setters with no getters and no checks.
 * The times are kept as text, and unset fields stay null.
 */
package com.jalnoren.aiolos.pojo;

/**
 * A phone maker's promote (install source) info.
 */
public class PromoteInfoBean {
    private String virtualChannel;
    private String clickTime;
    private String installCompleteTime;
    private String trackId;

    public void setVirtualChannel(String virtualChannel) {
        this.virtualChannel = virtualChannel;
    }

    public void setClickTime(String clickTime) {
        this.clickTime = clickTime;
    }

    public void setInstallCompleteTime(String installCompleteTime) {
        this.installCompleteTime = installCompleteTime;
    }

    public void setTrackId(String trackId) {
        this.trackId = trackId;
    }
}
