/*
 * Hands a finished list of nine-logo items to the caller in a single success call.
 */
package com.jalnoren.interfaces;

import com.jalnoren.bean.WeMediaData;

import java.util.List;

public interface IWeMediaGetDataCallback {

    void success(List<WeMediaData> weMediaList);
}
