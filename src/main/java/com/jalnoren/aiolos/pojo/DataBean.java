/*
 * Holds the app block, device block and event lines of one upload; it has setters only, and any
 * block not set stays null.
 */
package com.jalnoren.aiolos.pojo;

import java.util.List;

/**
 * An event upload: app, device and the cached event lines.
 */
public class DataBean {
    private AppBean app;
    private DevBean dev;
    private List<String> events;

    public void setApp(AppBean app) {
        this.app = app;
    }

    public void setDev(DevBean dev) {
        this.dev = dev;
    }

    public void setEvents(List<String> events) {
        this.events = events;
    }
}
