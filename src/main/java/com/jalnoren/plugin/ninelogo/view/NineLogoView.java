/*
 * View contract that receives a list of WeMediaData entries to display.
 */
package com.jalnoren.plugin.ninelogo.view;

import com.jalnoren.bean.WeMediaData;

import java.util.List;

public interface NineLogoView {

    void showWeMediaList(List<? extends WeMediaData> weMediaList);
}
