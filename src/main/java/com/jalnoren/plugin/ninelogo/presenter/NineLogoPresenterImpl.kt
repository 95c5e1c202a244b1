/*
 * initData copies the repository's items into a fresh list before handing it to the view, so the
 * view never holds the repository's own list object.
 */
package com.jalnoren.plugin.ninelogo.presenter

import android.content.Context
import com.jalnoren.bean.WeMediaData
import com.jalnoren.plugin.ninelogo.NineLogoRepository
import com.jalnoren.plugin.ninelogo.view.NineLogoView
import com.jalnoren.plugins.pao.GoogleAdPao
import com.jalnoren.utils.BBLogUtil

/**
 * Shows what the repository returns and only logs which ad app was tapped, using its appKey;
 * context and position are not used.
 */
class NineLogoPresenterImpl(
    private val iNineLogoView: NineLogoView,
) : NineLogoPresenter {

    override fun initData() {
        val weMediaList = mutableListOf<WeMediaData>()
        val weMediaDataList = NineLogoRepository.getWeMediaList()
        // A null or empty repository result still reaches the view as an empty list, so the view
        // is always updated.
        if (!weMediaDataList.isNullOrEmpty()) {
            weMediaDataList.forEach {
                weMediaList.add(it)
            }
        }
        // Logs the copied count, which is 0 when the repository gave null or nothing.
        BBLogUtil.e("Nemo", "一共有${weMediaList.size}个数据")

        // 展示数据
        iNineLogoView.showWeMediaList(weMediaList)
    }

    override fun loadWeMediaItem(context: Context, bean: WeMediaData, position: Int) {
        // Only the item's appKey reaches GoogleAdPao; nothing else happens on a tap here.
        GoogleAdPao.clickNineLogoRecommend(bean.appKey)
    }

}
