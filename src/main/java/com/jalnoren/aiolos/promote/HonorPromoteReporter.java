/*
 * Gives PromoteReporter its log name and brand key; data lands under HONOR_PROMOTE_INFO and
 * IS_ALREADY_SET_HONOR_PROMOTE_INFO.
 */
package com.jalnoren.aiolos.promote;

/**
 * 荣耀分包数据管理器。
 * 复用 {@link PromoteReporter} 的存储与上报流程，仅替换日志品牌名和键名。
 */
public class HonorPromoteReporter extends PromoteReporter {

    @Override
    protected String getChannelName() {
        return "荣耀";
    }

    @Override
    protected String getBrandKey() {
        return "HONOR";
    }

}
