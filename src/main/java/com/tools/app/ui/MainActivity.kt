/*
 * Sets up the app's main screen: it shows one of three main fragments chosen by a skin string
 * resource, then runs a fixed startup chain. initData may wait for a vendor payment init, then
 * showVipIfNot either opens the membership page and checks permissions on a later resume, or
 * refreshes data and checks them at once. checkPermissions always ends in initAfterPermission,
 * which forwards any intent URI to DocActivity. The back key goes to the current fragment first,
 * and otherwise a second press within two seconds exits. The translator and audio player are
 * released in onDestroy.
 */
package com.tools.app.ui

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.`fun`.report.sdk.FunReportSdk
import com.tools.app.PermissionTool
import com.tools.app.audio.AudioPlayer
import com.tools.app.base.BaseActivity
import com.tools.app.base.BaseFragment
import com.tools.app.common.Data
import com.tools.app.common.ToastUtils
import com.tools.app.common.isPayEnabled
import com.tools.app.common.needRequestPermission
import com.tools.app.common.withNextResumed
import com.tools.app.databinding.ActivityMainBinding
import com.tools.app.request.BaiduTranslator
import com.tools.pay.PaySdk
import com.tools.pay.platform.initHonorPay
import com.tools.pay.platform.setupHuaweiPay
import com.dorbevel.great.translator.R
import device.DeviceCheck
import kotlinx.coroutines.launch

class MainActivity : BaseActivity() {

    /** 上次返回键按下时间 */
    private var lastBackPressTime: Long = 0

    private val binding by lazy { ActivityMainBinding.inflate(layoutInflater) }

    /** 当前显示的Fragment（用于分发返回按键） */
    private var currentFragment: BaseFragment? = null

    companion object {
        /**
         * 启动MainActivity
         *
         * @param context 上下文
         * @param uri     可选的数据URI
         * @param type    可选的MIME类型
         */
        fun start(context: Context, uri: Uri? = null, type: String? = null) {
            // A null uri and null type leave both unset, so handleIntentData then finds no data to
            // forward.
            val intent = Intent(context, MainActivity::class.java)
            intent.setDataAndType(uri, type)
            // Starting an activity from a context that is not an Activity requires
            // FLAG_ACTIVITY_NEW_TASK.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }

    override fun onBackPressed() {
        // 先让当前Fragment处理返回键
        val consumed = currentFragment?.consumeBackPress() ?: false
        if (consumed) return

        // Fragment不消费，执行默认退出逻辑
        if (System.currentTimeMillis() - lastBackPressTime > 2000) {
            ToastUtils.showToast(R.string.click_again_to_exit)
            lastBackPressTime = System.currentTimeMillis()
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)

        setupFragment()
        initData()
    }

    override fun onDestroy() {
        BaiduTranslator.release()
        AudioPlayer.release()
        super.onDestroy()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // handleIntentData reads `intent`, so the new intent must be stored first or the launching
        // one would be handled again.
        setIntent(intent)
        // 处理新Intent中的数据
        handleIntentData()
    }

    override fun isSwipeBackEnabled(): Boolean {
        return true
    }

    override fun isEdgeToEdgeEnabled(): Boolean {
        return true
    }

    /**
     * 动态加载主Fragment
     */
    private fun setupFragment() {
        // Any skin value other than the two listed names falls back to MainFragment.
        val fragment = when (getString(R.string.skin_style)) {
            "GREEN" -> MainFragment2()
            "BLUE" -> MainFragment3()
            else -> MainFragment()
        }

        // Kept so onBackPressed can offer the key to the fragment before the exit logic runs.
        currentFragment = fragment
        // replace, unlike add, removes whatever fragment is already in the container, so on
        // recreation the new fragment is not stacked on a restored one.
        supportFragmentManager.beginTransaction()
            .replace(R.id.fragment_container, fragment, "Main")
            .commit()
    }

    /**
     * 初始化播放器与支付，并按需展示会员页
     */
    private fun initData() {
        AudioPlayer.init()
        lifecycleScope.launch {
            // The block starts each time the activity reaches RESUMED and is cancelled when it
            // leaves that state, so PaySdk.refresh runs on every resume.
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                PaySdk.refresh()
            }
        }
        // 荣耀设备：先初始化荣耀支付
        if (DeviceCheck.isHonor()) {
            val appId = getString(R.string.honor_app_id)
            val cpid = getString(R.string.honor_cp_id)
            // Both callback arguments are ignored, so the chain continues the same way whatever
            // result the init reports.
            PaySdk.initHonorPay(appId, cpid) { _, _ ->
                showVipIfNot()
            }
        } else {
            showVipIfNot()
        }
    }

    /**
     * 处理来自Intent的数据
     */
    private fun handleIntentData() {
        intent?.data?.let { uri ->
            DocActivity.start(this, uri)
        }
    }

    /**
     * 权限申请完成后执行的初始化
     */
    private fun initAfterPermission() {
        handleIntentData()
        FunReportSdk.getInstance().a()

        // Both the pay switch and the vendor check must pass.
        if (isPayEnabled() && DeviceCheck.isHuawei()) {
            PaySdk.setupHuaweiPay(this)
        }
    }

    /**
     * 申请权限
     */
    private fun requestPermissions(onDone: () -> Unit) {
        PermissionTool.request(
            this, arrayOf(
                Manifest.permission.READ_PHONE_STATE to getString(R.string.permission_apply_phone_state),
                Manifest.permission.WRITE_EXTERNAL_STORAGE to getString(R.string.permission_apply_external_storage),
            ), onDone
        )
    }

    private fun showVipIfNot() {
        // IF NOT VIP, GO TO VIP
        if (!PaySdk.isVip()) {
            // The resume hook is registered before VipActivity starts, so coming back to this
            // activity triggers the permission check.
            lifecycleScope.launch {
                // 从会员页返回后再检查权限
                this@MainActivity.withNextResumed { checkPermissions() }
            }
            VipActivity.start(this, "start")
        } else {
            // Data.refresh runs in a coroutine and does not hold up checkPermissions.
            lifecycleScope.launch { Data.refresh() }
            checkPermissions()
        }
    }

    /**
     * 检查并申请权限
     */
    private fun checkPermissions() {
        if (needRequestPermission()) {
            requestPermissions { initAfterPermission() }
        } else {
            initAfterPermission()
        }
    }
}
