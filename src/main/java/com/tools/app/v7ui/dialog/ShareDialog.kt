package com.tools.app.v7ui.dialog

import android.content.ComponentName
import android.content.Context
import android.view.LayoutInflater
import android.view.View

import com.blankj.utilcode.util.AppUtils
import com.tools.app.R
import com.tools.app.common.UiUtils
import com.tools.app.common.shareBySystem
import com.tools.app.common.shareToApp
import com.tools.app.ui.dialog.BaseSheetDialog
import com.tools.pay.PaySdk
import com.dorbevel.great.translator.App

import databinding.DialogShareBinding

//分享类型的弹窗
class ShareDialog(context: Context, private val results: List<com.tools.app.request.ResultItem>) :
    BaseSheetDialog(context) {

    /**
     * Stays null until createContentView inflates it; bindViews returns early and wires nothing if it
     * runs first.
     */
    private var binding: DialogShareBinding? = null

    override fun createContentView(): View {
        binding = DialogShareBinding.inflate(LayoutInflater.from(context))
        // The binding was assigned on the line above, so !! does not throw here.
        return binding!!.root
    }

    override fun bindViews() {
        val views = binding ?: return
        views.shareWechat.setOnClickListener { onWeChatClick(it) }
        views.shareMoments.setOnClickListener { onWeChatMomentsClick(it) }
        views.shareMore.setOnClickListener { onSystemShareClick(it) }
        views.shareQq.setOnClickListener { onQqClick(it) }
        views.shareWeibo.setOnClickListener { onWeiboClick(it) }
    }

    private fun onWeChatClick(v: View) {
        // The argument 0 is passed as it stands, and both WeChat paths rely on the same check.
        val installed = PaySdk.isPayAppInstalled(0)
        if (installed) {
            // The WeChat share names the ShareImgUI component explicitly; the Moments path differs
            // only in using ShareToTimeLineUI.
            shareToApp(results, "image/*", ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI"))
        } else {
            // please_install_app_first is a format string whose argument is the display name read
            // from pay_sdk_wx_app.
            UiUtils.showToast(App.instance.getString(R.string.please_install_app_first, App.instance.getString(R.string.pay_sdk_wx_app)))
        }
    }

    private fun onWeChatMomentsClick(v: View) {

        val installed = PaySdk.isPayAppInstalled(0)
        if (installed) {
            shareToApp(results, "image/*", ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI"))
        } else {
            UiUtils.showToast(App.instance.getString(R.string.please_install_app_first, App.instance.getString(R.string.pay_sdk_wx_app)))
        }
    }

    private fun onSystemShareClick(v: View) {
        // This button makes no install check and passes the same results and MIME type to the
        // system share.
        shareBySystem(results, "image/*")
    }

    private fun onQqClick(v: View) {
        // QQ and Weibo are checked by package name through AppUtils, unlike the two WeChat paths,
        // which ask PaySdk.
        val installed = AppUtils.isAppInstalled("com.tencent.mobileqq")
        if (installed) {
            shareToApp(
                results, "image/*",
                ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity")
            )
        } else {
            UiUtils.showToast(App.instance.getString(R.string.please_install_app_first, App.instance.getString(R.string.share_qq)))
        }
    }

    private fun onWeiboClick(v: View) {
        val installed = AppUtils.isAppInstalled("com.sina.weibo")
        if (installed) {
            shareToApp(
                results, "image/*",
                ComponentName("com.sina.weibo", "com.sina.weibo.composerinde.ComposerDispatchActivity")
            )
        } else {
            UiUtils.showToast(App.instance.getString(R.string.please_install_app_first, App.instance.getString(R.string.share_sina)))
        }
    }
}
