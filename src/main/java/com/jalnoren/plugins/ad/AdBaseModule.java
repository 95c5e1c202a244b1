/*
 * Registers the ad module with the BBModule framework. It exposes AdBasePao's companion as its
 * implementation and reports name AdBase, version 1.0 with code 1, and no dependencies.
 */
package com.jalnoren.plugins.ad;

import com.jalnoren.plugins.pao.AdBasePao;
import com.ralbetec.jalnoren.base.BBModule;

/** The ad module ("AdBase"): this app has ads, over the ad SDK; the plugins reach it by AdBasePao. */
public class AdBaseModule extends BBModule<AdBasePao.Companion> {

    @Override
    public AdBasePao.Companion getModuleImpl() {
        return AdBasePao.Companion;
    }

    @Override
    public String getModuleName() {
        return "AdBase";
    }

    @Override
    public String getVersionName() {
        return "1.0";
    }

    @Override
    public int getVersionCode() {
        return 1;
    }

    @Override
    public String[] listDependencies() {
        // An empty array, not null, stands for no dependencies.
        return new String[0];
    }

    @Override
    public String desc() {
        return "ads over the ad SDK";
    }

    @Override
    public void release() {
    }
}
