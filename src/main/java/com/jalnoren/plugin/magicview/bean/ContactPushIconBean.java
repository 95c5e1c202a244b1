/*
 * A read-only holder: showIcon and showVerify read the show and verify fields. With no setters
 * here, the values come from whatever fills the object, so unset flags read false and unset
 * strings read null.
 */
package com.jalnoren.plugin.magicview.bean;

/** One pushed home-screen icon of the server config: its image, title and link. */
public class ContactPushIconBean {

    private boolean show;
    private String icon;
    private String title;
    private String url;
    /** A tap asks for the parental verify before opening the link. */
    private boolean verify;

    public boolean showIcon() {
        return show;
    }

    public String getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public boolean showVerify() {
        return verify;
    }
}
