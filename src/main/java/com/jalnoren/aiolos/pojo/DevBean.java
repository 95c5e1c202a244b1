/*
 * Device block of an event upload: twelve string fields set one at a time, with no getters.
 * Nothing here checks the values, so empty or null strings pass through as given, and a field left
 * unset stays null.
 */
package com.jalnoren.aiolos.pojo;

/**
 * The device block of an event upload.
 */
public class DevBean {
    private String devid;
    private String bid;
    private String brand;
    private String devType;
    private String systemType;
    private String systemVersion;
    private String resolution;
    private String language;
    private String bitmapid;
    private String mac;
    private String androidid;
    private String oaid;

    /**
     * Each setter stores its argument unchanged; the caller decides which of the ids are filled,
     * and the rest stay null in the block.
     */
    public void setDevid(String devid) {
        this.devid = devid;
    }

    public void setBid(String bid) {
        this.bid = bid;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setDevType(String devType) {
        this.devType = devType;
    }

    public void setSystemType(String systemType) {
        this.systemType = systemType;
    }

    public void setSystemVersion(String systemVersion) {
        this.systemVersion = systemVersion;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setBitmapid(String bitmapid) {
        this.bitmapid = bitmapid;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setAndroidid(String androidid) {
        this.androidid = androidid;
    }

    public void setOaid(String oaid) {
        this.oaid = oaid;
    }
}
