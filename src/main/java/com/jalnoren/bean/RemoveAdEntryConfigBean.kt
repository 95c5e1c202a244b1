/*
 * Reads the remove-ads entry config through create, which asks ConfigManager for the value stored
 * under CONFIG_KEY and hands it a new empty bean and the class to build. Fields that nothing sets
 * keep their initial values: each isShow false, showType 0, and entryImage, exemptTime and
 * cumulativeNum null.
 */
package com.jalnoren.bean

import com.ralbetec.jalnoren.baseservice.impl.ConfigManager

/**
 * The server's remove-ads entry config: the rewarded-video ad-free time, the unlock-all and
 * after-interstitial dialogs, and the home screen's entry. A missing section is null.
 */
class RemoveAdEntryConfigBean {

    var rewardRemoveAd: RewardRemoveAd? = null
    var unlockAllDialog: DialogConfig? = null
    var insertAfterDialog: DialogConfig? = null
    var welcomeRight: WelcomeRight? = null

    class RewardRemoveAd {
        var isShow: Boolean = false
        /** Ad-free minutes. */
        var exemptTime: Int? = null
        /** Rewarded videos to watch for them. */
        var cumulativeNum: Int? = null
    }

    class DialogConfig {
        var isShow: Boolean = false
    }

    class WelcomeRight {
        var isShow: Boolean = false
        var showType: Int = 0
        var entryImage: String? = null
    }

    companion object {
        const val CONFIG_KEY = "matrix_Overseas_Remove_Ad_Entrance"

        /**
         * Runs a new ConfigManager lookup on every call instead of keeping a result in this
         * object.
         */
        fun create(): RemoveAdEntryConfigBean =
            ConfigManager.getInstance().getConfig(CONFIG_KEY, RemoveAdEntryConfigBean(), RemoveAdEntryConfigBean::class.java)
    }
}
