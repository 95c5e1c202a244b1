/*
 * Exposes the two update flags through getters only, with defaults taken from the field
 * initializers.
 */
package com.jalnoren.plugin.googleupdate.bean;

/**
 * Server config "matrix_JalnoRen_Update_Oversea": whether the in-app update is on and whether it
 * is forced. Without a config the update stays on and is not forced.
 */
public class UpdateDataBean {

    private boolean update = true;
    private boolean force;

    public boolean isUpdate() {
        return update;
    }

    public boolean isForce() {
        return force;
    }
}
