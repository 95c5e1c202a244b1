/*
 * Drives an in-app update through the Play update API. init must run first: it creates the
 * manager, requests update info and registers an install-state listener, and its success callback
 * caches the info only when an update is available. shouldPromptUpdate and startUpdate combine
 * that cached info with the remote config bean and a once-per-day stamp in SpUtil to choose an
 * immediate (forced) or flexible flow. startUpdate records the chosen type and clears the cached
 * info. The check*State methods later use that type to finish a downloaded flexible update or to
 * resume an immediate one.
 */
package com.jalnoren.plugin.googleupdate.common

import com.jalnoren.app.App
import com.jalnoren.plugin.googleupdate.bean.UpdateDataBean
import com.jalnoren.plugins.pao.JalnorenUpdatePao
import com.jalnoren.utils.BBLogUtil
import com.jalnoren.utils.NetUtil
import com.jalnoren.utils.SpUtil
import com.google.android.gms.tasks.Task
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.InstallStatus
import com.google.android.play.core.install.model.UpdateAvailability
import com.ralbetec.jalnoren.base.proxy.LogUtil
import com.ralbetec.jalnoren.baseservice.impl.ConfigManager

/**
 * Describe:AppUpdate帮助类
 */
object AppUpdateHelper {

    /**
     * Marks that no flow was started. It differs from the AppUpdateType constants, so both
     * check*State methods return early on it.
     */
    private const val NO_UPDATE_TYPE = -1
    /**
     * SpUtil key holding the day number, from currentDay, on which a flexible prompt was last
     * shown.
     */
    private const val showTimeKey = "plugin_google_update_show_time"
    private lateinit var appUpdateManager: AppUpdateManager
    private var appUpdateInfo: AppUpdateInfo? = null //更新信息
    private var updateType = NO_UPDATE_TYPE  //更新弹框类型
    private var availableVersion = 0 //可用更新版本号
    private var updateDataBean: UpdateDataBean? = null  //后台数据
    /**
     * Starts at 0. A status equal to this one is not recorded again.
     */
    private var lastInstallStatus = 0 //上次下载状态
    private lateinit var installStateListener: InstallStateUpdatedListener

    /**
     * 是否满足弹出更新弹框条件
     */
    fun shouldPromptUpdate(): Boolean {
        loadUpdateData()   //后台数据
        // appUpdateInfo is set only by UpdateInfoCallback when an update is available. Until then,
        // after a flow has used it, or when there is no network, this returns false before
        // appUpdateManager is touched.
        val info = appUpdateInfo ?: run {
            LogUtil.i("PluginGoogleUpdate", "data is empty${updateDataBean == null} ${appUpdateInfo == null}")
            return false
        }
        val data = updateDataBean
        // A loaded config with isUpdate false blocks every prompt. A null config does not block,
        // but isForce is then false, so only the downloaded or daily flexible branches can pass.
        if (data != null && !data.isUpdate()) {
            LogUtil.i("PluginGoogleUpdate", "关闭自更新")
            return false
        }
        // 如果有已下载完成的更新，则展示更新提示
        if (info.installStatus() == InstallStatus.DOWNLOADED) {
            return true
        }
        val isForce = data != null && data.isUpdate() && data.isForce()
        if (isForce && info.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
            return true
        }
        // 展示时间是否过期
        if (isShowTimeExpired() && info.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
            return true
        }
        return false
    }

    /**
     * 启动应用更新流程。
     *
     * @return 如果不需要显示更新弹框，则返回false
     */
    fun startUpdate(): Boolean {
        loadUpdateData()   //后台数据
        val info = appUpdateInfo ?: run {
            BBLogUtil.i("PluginGoogleUpdate", "data is empty mAppUpdateInfo == null")
            return false
        }
        // A null config is only logged. The flow continues with isForce false, so only a flexible
        // prompt is possible.
        val data = updateDataBean ?: run {
            BBLogUtil.i("PluginGoogleUpdate", "data is empty mUpdateDataBean == null")
            null
        }
        val isForce = data != null && data.isUpdate() && data.isForce()
        BBLogUtil.i("PluginGoogleUpdate", "isForce：$isForce")
        // 立即更新（强更），如果平台不支持，后续仍会去展示灵活更新（弱更）提示框
        val isImmediate = info.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)
        BBLogUtil.i("PluginGoogleUpdate", "isImmediate：$isImmediate")

        // 如果是强更，并且平台支持，则展示强更提示框
        updateType = when {
            isForce && isImmediate -> AppUpdateType.IMMEDIATE
            // 否则在展示间隔过期且平台支持时，展示弱更提示框
            isShowTimeExpired() && info.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE) -> {
                // Stamping today here means a second call on the same day falls to NO_UPDATE_TYPE
                // unless the update is forced.
                saveShowTime()
                AppUpdateType.FLEXIBLE
            }

            else -> NO_UPDATE_TYPE
        }
        BBLogUtil.i("PluginGoogleUpdate", "current update type is $updateType")
        return if (updateType == NO_UPDATE_TYPE) {
            false
        } else {
            // 开始展示更新提示框
            UpdateAnalytics.INSTANCE.recordUpdateResult()
            // Opens the Play update screen on the main activity, which receives the outcome with
            // JalnorenUpdatePao.REQUEST_CODE.
            appUpdateManager.startUpdateFlowForResult(
                info,
                updateType,
                App.get().mainActivity,
                JalnorenUpdatePao.REQUEST_CODE
            )
            // Play starts one flow per update info: the next prompt waits for init's fresh one.
            appUpdateInfo = null
            true
        }
    }

    /**
     * 检查灵活更新状态，如果下载完成，完成后续安装步骤。
     */
    fun checkFlexibleUpdateState() {
        // updateType keeps the value set by startUpdate or setUpdateType, so this only acts after
        // a flexible flow was chosen.
        if (updateType != AppUpdateType.FLEXIBLE) {
            // 更新弹框为非灵活更新（强更）不执行后续操作
            return
        }
        // Requests fresh info instead of the cached one, which startUpdate cleared.
        // FlexibleUpdateCallback installs only once the status is DOWNLOADED.
        appUpdateManager.appUpdateInfo.addOnSuccessListener(FlexibleUpdateCallback.INSTANCE)
    }

    fun getUpdateType() = updateType

    fun setUpdateType(value: Int) {
        updateType = value
    }

    /**
     * 检查是否需要进行立即更新状态处理。
     */
    fun checkImmediateUpdateState() {
        if (updateType != AppUpdateType.IMMEDIATE) {
            // 更新弹框为非立即更新（强更）不执行后续操作
            return
        }
        // ImmediateUpdateCallback relaunches the flow only when Play reports a developer-triggered
        // update still in progress.
        appUpdateManager.appUpdateInfo.addOnSuccessListener(ImmediateUpdateCallback.INSTANCE)
    }

    fun setAvailableVersion(value: Int) {
        availableVersion = value
    }

    fun getAvailableVersion() = availableVersion

    /**
     * 初始化 AppUpdateManager 并注册监听器。
     *
     * @return the update-info request, for the start-up chain to wait on; null when none is asked
     */
    fun init(): Task<AppUpdateInfo>? {
        // With no network nothing is created and null is returned, leaving appUpdateManager
        // uninitialised and appUpdateInfo null.
        if (!NetUtil.isNetActive()) return null
        appUpdateManager = AppUpdateManagerFactory.create(App.get())
        // 初始化更新信息回调
        val infoTask = appUpdateManager.appUpdateInfo
        infoTask.addOnSuccessListener(UpdateInfoCallback)
        // Each init builds and registers a new listener. It forwards a status to UpdateAnalytics
        // only when it differs from the previous one, so a status repeated across progress events
        // is recorded once.
        installStateListener = InstallStateUpdatedListener {
            if (lastInstallStatus == it.installStatus()) return@InstallStateUpdatedListener
            lastInstallStatus = it.installStatus()
            UpdateAnalytics.INSTANCE.recordUpdateAction(lastInstallStatus)
        }
        appUpdateManager.registerListener(installStateListener)
        return infoTask
    }

    /**
     * 获取后台更新数据
     */
    fun loadUpdateData() {
        // Once a non-null bean is stored it is kept for the life of the object, so later config
        // changes are not read. If the lookup yields null, the next call tries again.
        if (updateDataBean == null) {
            updateDataBean = UpdateDataBean().run {
                // 从配置中心获取更新配置
                ConfigManager.getInstance().getConfig(
                    "matrix_JalnoRen_Update_Oversea",
                    this,
                    UpdateDataBean::class.java
                )
            }
        }
    }

    private object UpdateInfoCallback : (AppUpdateInfo) -> Unit {
        override fun invoke(info: AppUpdateInfo) {
            val updateAvailable = info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
            BBLogUtil.i("PluginGoogleUpdate", "updateAvailability:$updateAvailable")
            // Only UPDATE_AVAILABLE caches the info. An already downloaded but uninstalled update
            // instead goes straight to an immediate flow, without caching, and only if a main
            // activity exists.
            if (updateAvailable) {
                // 缓存当前获取的AppUpdateInfo信息
                appUpdateInfo = info
                // 记录可用版本的版本号
                setAvailableVersion(info.availableVersionCode())
                // SDK 提供了两种更新方式：Immediate（强更）和 Flexible（弱更）
                if (info.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE) || info.isUpdateTypeAllowed(
                            AppUpdateType.FLEXIBLE
                        )
                ) {
                    BBLogUtil.i("PluginGoogleUpdate", "sdk allow update")
                } else {
                    BBLogUtil.i("PluginGoogleUpdate", "sdk don`t allow update")
                }
            } else if (info.installStatus() == InstallStatus.DOWNLOADED) {
                BBLogUtil.e("PluginGoogleUpdate", "DOWNLOADED")
                App.get().mainActivity?.also { activity ->
                    appUpdateManager.startUpdateFlowForResult(
                        info,
                        AppUpdateType.IMMEDIATE,
                        activity,
                        JalnorenUpdatePao.REQUEST_CODE
                    )
                }
            }
        }
    }

    /**
     * Whole days since the Unix epoch, so the day changes at UTC midnight. For example, 86,400,000
     * ms gives day 1.
     */
    private fun currentDay() = System.currentTimeMillis() / 1000 / 60 / 60 / 24

    /**
     * 判断弹框展示是否过期
     */
    private fun isShowTimeExpired() = SpUtil.getLong(showTimeKey, 0) != currentDay()


    /**
     * 保存展示时间
     */
    private fun saveShowTime() {
        SpUtil.putLong(showTimeKey, currentDay())
    }

    /**
     * Finishes a flexible update: completeUpdate is called only when the download is reported as
     * DOWNLOADED, and any other status is left alone.
     */
    private class FlexibleUpdateCallback private constructor() : (AppUpdateInfo) -> Unit {

        companion object {
            val INSTANCE = FlexibleUpdateCallback()
        }

        override fun invoke(info: AppUpdateInfo) {
            if (info.installStatus() == InstallStatus.DOWNLOADED) {
                appUpdateManager.completeUpdate()
            }
        }
    }

    /**
     * Resumes an immediate flow only. Any other availability, including a plain UPDATE_AVAILABLE,
     * is ignored, as is a missing main activity.
     */
    private class ImmediateUpdateCallback private constructor() : (AppUpdateInfo) -> Unit {

        companion object {
            val INSTANCE = ImmediateUpdateCallback()
        }

        override fun invoke(info: AppUpdateInfo) {
            if (info.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                // 如果更新已经启动，需要继续进行更新流程
                App.get().mainActivity?.also { activity ->
                    appUpdateManager.startUpdateFlowForResult(
                        info,
                        AppUpdateType.IMMEDIATE,
                        activity,
                        JalnorenUpdatePao.REQUEST_CODE
                    )
                }
            }
        }
    }

}
