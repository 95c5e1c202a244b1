/*
 * Static wrapper over one shared LogoRecommend. Loading fetches the place's resource info first,
 * then loads data and hands the resulting list to NineLogoRepository.setWeMediaList. Clicks are
 * forwarded by package key.
 */
package com.jalnoren.plugins.pao;

import com.jalnoren.plugin.googlead.logic.bo.LogoRecommend;
import com.jalnoren.plugin.ninelogo.NineLogoRepository;

/** Door of the Google ad plugin: the nine-logo recommendations (place 10002). */
public class GoogleAdPao {

    private static final LogoRecommend logoRecommend = new LogoRecommend();

    /** Loads the place's data; the nine-logo repository keeps the items. */
    public static void loadNineLogoRecommend() {
        logoRecommend.loadResourceInfo();
        logoRecommend.loadData(NineLogoRepository::setWeMediaList);
    }

    public static void clickNineLogoRecommend(String appKey) {
        logoRecommend.clickByPackage(appKey);
    }
}
