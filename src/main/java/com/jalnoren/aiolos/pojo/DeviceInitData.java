/*
 * Carries the promote URL given to the app; if unset, it stays null.
 */
package com.jalnoren.aiolos.pojo;

/**
 * What the init callback hands the app.
 */
public class DeviceInitData {
    private String promoteUrl;

    public void setPromoteUrl(String promoteUrl) {
        this.promoteUrl = promoteUrl;
    }
}
