/*
 * Supplies PromoteReporter's log name and brand key, so its data is stored under
 * HUAWEI_PROMOTE_INFO.
 */
package com.jalnoren.aiolos.promote;

/**
 * 华为分包数据上报管理器，负责存储并在初始化成功后上报分包参数。
 */
public class HuaweiPromoteReporter extends PromoteReporter {

    @Override
    protected String getChannelName() {
        return "华为";
    }

    @Override
    protected String getBrandKey() {
        return "HUAWEI";
    }

}
