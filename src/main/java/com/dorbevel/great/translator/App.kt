/*
 * Sets up process-wide state when the app process starts and, once privacy consent is recorded,
 * brings up the reporting, crash-handling, payment and analytics SDKs. attachBaseContext and
 * onCreate both run AppBootstrap.init. onCreate then stores the singleton, separates WebView data
 * for secondary processes, records the start time, initializes MMKV and registers activity
 * logging. It calls initAll only when StartupChecks passes and privacy has been accepted. initAll
 * starts the report SDK first, and that SDK's onReady callback starts TalkingData and analytics
 * and posts AppEvents.READY on FlowBus. isAgreed gates analytics, TalkingData and the network
 * details handed to the report SDK.
 */
package com.dorbevel.great.translator

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.webkit.WebView
import androidx.multidex.MultiDexApplication
import com.`fun`.report.sdk.FunReportSdk
import com.tencent.mmkv.MMKV
import com.tendcloud.tenddata.TalkingDataSDK
import com.tools.app.R
import com.tools.app.common.ActivityTracker
import com.tools.app.common.Data
import com.tools.app.common.DebugSettings
import com.tools.app.common.SupportedFormats
import com.tools.app.common.UIHelper
import com.tools.app.common.UiUtils
import com.tools.app.common.backgroundExecutor
import com.tools.app.common.isAgreed
import com.tools.app.common.openPrivacy
import com.tools.app.common.openUserAgreement
import com.tools.app.flowbus.FlowBus
import com.tools.app.utils.Logger
import com.tools.app.utils.StartupChecks
import com.tools.app.AppBootstrap
import com.tools.app.AppEvents
import com.tools.pay.PaySdk
import com.tools.pay.utils.PayTool
import org.json.JSONObject
import kotlin.properties.Delegates
import com.dorbevel.great.translator.DeviceInfoProvider
import report.ReportCallback
import report.ReportConfig
import report.ReportError
import com.dorbevel.great.translator.LoginCallback
import payconfig.PayConfig
import payconfig.PayDefaults
import payconfig.PayUiConfig
import paymodel.UserInfo
import analytics.AnalyticsSdk
import device.DeviceInfo
import account.AuthStore

/**
 * 应用入口
 */
class App : MultiDexApplication() {

    companion object {
        /**
         * Assigned in onCreate; reading it earlier throws IllegalStateException because of
         * Delegates.notNull.
         */
        @get:JvmStatic
        var instance: App by Delegates.notNull<App>()
    }

    /**
     * 初始化数据埋点
     */
    private fun initAnalytics() {
        // Runs only with consent, and is reached both from the report SDK's onReady and from a
        // background thread in initAll.
        if (isAgreed()) {
            AnalyticsSdk.getInstance().init(
                this@App, DeviceInfo.getDeviceId(this), AuthStore.getToken(this@App)
            )
        }
    }

    /**
     * 初始化公共统计
     */
    private fun initReportSdk() {
        // The user counts as logged in when a cached account exists, and in that case
        // DebugSettings.setResetLogin is called before the config is built.
        val logged = AuthStore.getCachedAccount(this) != null
        val deviceId = DeviceInfo.getDeviceId(this)
        if (logged) {
            DebugSettings.setResetLogin()
        }
        val tk = AuthStore.getToken(this)
        Logger.d("tk: $tk")
        val config =
            ReportConfig.Builder().token(tk)
                .debug(true)
                .loggedIn(logged)
                .callback(object : ReportCallback {
                    override fun onEvent(extraJson: String?) {

                    }

                    override fun onError(error: ReportError) {

                    }

                    // The READY event is posted after TalkingData and analytics have been started,
                    // so FlowBus subscribers see both init calls already made.
                    override fun onReady() {
                        initTalkingData()
                        initAnalytics()
                        // 初始完成回调
                        FlowBus.post(
                            AppEvents.READY
                        )
                    }

                    override fun shouldIntercept(json: JSONObject): Boolean {
                        return false

                    }
                })
                .deviceInfo(object : DeviceInfoProvider {
                    // Returns the id read once when initReportSdk ran, captured in the closure.
                    override fun deviceId(): String {
                        return deviceId
                    }

                    // No OAID is supplied, so this is always an empty string.
                    override fun oaid(): String {
                        return ""
                    }

                    override fun networkOperator(): String {
                        // Network operator values are read only with consent; otherwise both
                        // getters return an empty string.
                        return if (isAgreed()) DeviceInfo.getNetworkOperator(this@App) else ""
                    }

                    override fun networkOperatorName(): String? {
                        return if (isAgreed()) DeviceInfo.getNetworkOperatorName(this@App) else ""
                    }
                })
                .autoUpload(false)
                .build()
        FunReportSdk.getInstance().init(this, config)
    }


    /**
     * 初始化支付sdk
     */
    private fun initPaySdk() {
        val payConfig = PayConfig(
            debug = false,
            channel = null,
            sandbox = false,
            uiConfig = PayUiConfig(
                loadProfileImage = { imageView ->
                    val user = Data.userState.value
                    UiUtils.loadImage(
                        imageView,
                        user.avatarUrl ?: "",
                        R.mipmap.ic_launcher
                    )
                },
                // 按协议类型打开对应页面
                onOpenAgreement = { type ->
                    when (type) {
                        "user_agreement" -> openUserAgreement()
                        "privacy" -> openPrivacy()
                    }
                },
                onShowHistory = { context, payEntity ->
                    UIHelper.showRecord(context, payEntity.id)
                }
            )
        )
        PaySdk.init(this,  payConfig, object : LoginCallback {
            // Refreshes the user data after any login result, successful or not.
            override fun onLogin(isSuccess: Boolean, user: UserInfo?) {
                // 刷新用户信息
                Data.refreshUser()
            }
        })
        PayTool.init()
        // The second argument is true only when PayDefaults.instance is null.
        UIHelper.setup(this, null == PayDefaults.instance)
    }

    /**
     * TalkingData统计
     */
    private fun initTalkingData() {
        if (isAgreed()) {
            // Also turns on reporting of uncaught exceptions, but only when consent has been
            // given.
            TalkingDataSDK.init(this, getString(R.string.talking_data_id), "huawei", "")
            TalkingDataSDK.setReportUncaughtExceptions(true)
        }
    }


    private fun reportFontScale() {
        val fontScale = resources.configuration.fontScale
        // The event name embeds the scale as Kotlin prints the Float, so a scale of 1.15 sends
        // "font_scale_1.15" and a scale of 1.0 sends "font_scale_1.0".
        FunReportSdk.getInstance().onEvent("font_scale_${fontScale}")
    }

    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        // A null base context skips this call, and onCreate runs it again with the Application
        // itself.
        base?.let { AppBootstrap.init(it) }
    }

    /**
     * 项目入口
     */
    override fun onCreate() {
        super.onCreate()
        instance = this
        AppBootstrap.init(this)
        // On API 28 and above, any process whose name differs from the package name gets its own
        // WebView data directory suffix. This must happen before that process uses a WebView. For
        // example, a process named "<package>:pay" gets the suffix "<package>:pay".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val processName = Application.getProcessName()
            if (!TextUtils.equals(packageName, processName)) {
                WebView.setDataDirectorySuffix(processName)
            }
        }
        SupportedFormats.setStartTime(System.currentTimeMillis())
        MMKV.initialize(this)
        registerLifecycleCallbacks()
        // If either check fails, no SDK is started here.
        if (StartupChecks.check(this, null)) {
            if (DebugSettings.isPrivacyAccepted()) {
                initAll()
            }
        }
    }

    private fun registerLifecycleCallbacks() {
        // ActivityTracker is registered first, then a logger for each lifecycle step except saving
        // instance state.
        registerActivityLifecycleCallbacks(ActivityTracker)
        registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                Logger.logActivity("***### onActivityCreated", activity)
            }

            override fun onActivityStarted(activity: Activity) {
                Logger.logActivity("***### onActivityStarted", activity)
            }

            override fun onActivityResumed(activity: Activity) {
                Logger.logActivity("***### onActivityResumed", activity)
            }

            override fun onActivityPaused(activity: Activity) {
                Logger.logActivity("***### onActivityPaused", activity)
            }

            override fun onActivityStopped(activity: Activity) {
                Logger.logActivity("***### onActivityStopped", activity)
            }

            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

            override fun onActivityDestroyed(activity: Activity) {
                Logger.logActivity("***### onActivityDestroyed", activity)
            }
        })
    }

    /**
     * Set to true at the end of initAll.
     */
    private var initialized = false

    override fun onLowMemory() {
        Logger.i("Application onLowMemory")
        super.onLowMemory()
    }

    override fun onTrimMemory(level: Int) {
        // Logs the trim level before handing it to the framework.
        Logger.i("Application onTrimMemory level=$level")
        super.onTrimMemory(level)
    }

    fun initAll() {
        // The report SDK is started first because the crash handler and reportFontScale below send
        // events through it.
        initReportSdk()
        Logger.init(this)
        // The previous handler is kept so the new one can chain to it. The new handler logs the
        // stack trace, sends it as a "crash" event, and then passes the throwable on so the
        // default crash behavior still happens.
        val defaultHandler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler(object : Thread.UncaughtExceptionHandler {
            override fun uncaughtException(t: Thread, e: Throwable) {
                val stackTrace = e.stackTraceToString()
                Logger.logCrash(stackTrace)
                FunReportSdk.getInstance().onEvent("crash", mapOf("detail" to stackTrace))
                defaultHandler?.uncaughtException(t, e)
            }
        })

        initTalkingData()
        initPaySdk()
        SupportedFormats.load()
        reportFontScale()
        // Analytics initialization runs off the calling thread.
        backgroundExecutor().execute { initAnalytics() }
        initialized = true

        // The first launch time is written only while the stored value is 0L, so later calls leave
        // the first recorded time unchanged.
        if (DebugSettings.getFirstLaunchTime() == 0L)
            DebugSettings.setFirstLaunchTime(System.currentTimeMillis())
    }
}
