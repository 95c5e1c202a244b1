/*
 * Sets up the recommendation placement for the logo page and reports as shown only those
 * recommendations whose package key matches the app key of a given media item. The constructor
 * fills the placeConfig inherited from RecommendManager, which loadData and loadResourceInfo then
 * read.
 */
package com.jalnoren.plugin.googlead.logic.bo;

import com.jalnoren.bean.WeMediaData;
import com.ralbetec.jalnoren.wmrecommend.base.utils.WMRCollectionUtil;
import com.ralbetec.jalnoren.wmrecommend.core.bean.PlaceConfig;
import com.ralbetec.jalnoren.wmrecommend.core.bean.RecommendsData;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Description : Logo页推荐
 */
public class LogoRecommend extends RecommendManager {

    /**
     * Must run before any inherited method that reads placeConfig; the placement values and UTM
     * source are fixed here, not passed in.
     */
    public LogoRecommend() {
        placeConfig = new PlaceConfig();
        placeConfig.setImageType(3);
        placeConfig.setPageCodeStr("9Logo");
        placeConfig.setPlaceId(10002);
        placeConfig.setProcessNumber(24);
        placeConfig.setAdvancePlace(true);
        //设置utms
        Map<String, String> utms = new HashMap<>();
        utms.put("utm_source", "首屏9图标");
        placeConfig.setUtmData(utms);
        placeConfig.setDefaultDataPath("en/home_re");
    }

    /**
     * Compares every recommendation with every media item, so a recommendation matching several
     * items gets onShow once per match; with no loaded recommendations nothing happens, and
     * mediaDatas is only read when the list is non-empty.
     */
    public void showMatchedRecommends(List<WeMediaData> mediaDatas) {
        if (WMRCollectionUtil.isEmpty(recommendsList)) {
            return;
        }
        for (RecommendsData recommend : recommendsList) {
            for (WeMediaData mediaData : mediaDatas) {
                if (mediaData.getAppKey().equals(recommend.getRecommendsBean().getPackageNameKey())) {
                    //显示
                    recommend.getIRecommendsAppCallback().onShow(recommend.getRecommendsBean());
                }
            }
        }
    }

}
