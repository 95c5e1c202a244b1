/*
 * Presenter contract with two calls: initializing data and handling one WeMediaData entry at a
 * list position.
 */
package com.jalnoren.plugin.ninelogo.presenter;

import android.content.Context;

import com.jalnoren.bean.WeMediaData;

public interface NineLogoPresenter {

    void initData();

    void loadWeMediaItem(Context context, WeMediaData weMediaData, int position);

}
