/*
 * Answer of WMRCoreManager.getData: fail(-1, ...) when the place was never loaded, otherwise
 * success with a list that may be empty.
 */
package com.ralbetec.jalnoren.wmrecommend.core.interfaces;

import com.ralbetec.jalnoren.wmrecommend.core.bean.RecommendsData;

import java.util.List;

public interface IGetDataCallback {

    void fail(int code, String msg);

    void success(List<RecommendsData> recommendsList);
}
