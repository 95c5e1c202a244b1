/*
 * Settings of one recommendation place, set field by field. placeId keys the place's data and its
 * done marks in WMRCoreManager. utmData becomes the market referrer, and defaultDataPath names the
 * asset parsed as the place's apps.
 */
package com.ralbetec.jalnoren.wmrecommend.core.bean;

import java.util.Map;

/** One recommendation place: its id, page code, market referrer (utm) and default data asset. */
public class PlaceConfig {

    /**
     * Public and read directly; two configs with the same id share one data list and one set of
     * done marks.
     */
    public int placeId;
    private int imageType;
    private String pageCodeStr;
    private int processNumber;
    private boolean advancePlace;
    private Map<String, String> utmData;
    /**
     * A path inside the app's assets, passed to AssetManager.open.
     */
    private String defaultDataPath;

    public void setImageType(int imageType) {
        this.imageType = imageType;
    }

    public String getPageCodeStr() {
        return pageCodeStr;
    }

    public void setPageCodeStr(String pageCodeStr) {
        this.pageCodeStr = pageCodeStr;
    }

    public void setPlaceId(int placeId) {
        this.placeId = placeId;
    }

    public void setProcessNumber(int processNumber) {
        this.processNumber = processNumber;
    }

    public void setAdvancePlace(boolean advancePlace) {
        this.advancePlace = advancePlace;
    }

    public Map<String, String> getUtmData() {
        return utmData;
    }

    public void setUtmData(Map<String, String> utmData) {
        this.utmData = utmData;
    }

    public String getDefaultDataPath() {
        return defaultDataPath;
    }

    public void setDefaultDataPath(String defaultDataPath) {
        this.defaultDataPath = defaultDataPath;
    }
}
