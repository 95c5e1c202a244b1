/*
 * Combines the active-time rows from ActiveDatabase with the Huawei and Honor promote strings and
 * a function code. The row ids stay out, since UserActiveBean marks them transient.
 */
package com.jalnoren.aiolos.pojo;

import java.util.List;

/**
 * The body of the device-init and device-register uploads.
 */
public class UploadBean {
    private List<UserActiveBean> list;
    private String promoteHuawei;
    private String promoteHonor;
    private String functionCode;

    public void setList(List<UserActiveBean> list) {
        this.list = list;
    }

    public void setPromoteHuawei(String promoteHuawei) {
        this.promoteHuawei = promoteHuawei;
    }

    public void setPromoteHonor(String promoteHonor) {
        this.promoteHonor = promoteHonor;
    }

    public void setFunctionCode(String functionCode) {
        this.functionCode = functionCode;
    }
}
