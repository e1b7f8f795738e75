package com.dorbevel.great.translator.ui

import account.AboutAccount
import android.os.Bundle
import android.view.View
import com.tools.app.R
import com.tools.app.base.BaseActivity
import com.tools.app.common.DebugSettings
import com.tools.app.common.openContact
import com.tools.app.common.shareApp
import com.tools.app.common.showToast
import com.tools.pay.ui.VipAccountDialog
import databinding.ActivityAboutBinding

class About : BaseActivity() {
    private var clickCount = 0
    private var lastClickTime = 0L
    /**
     * The binding is first used in onCreate by setContentView, so inflation happens there, and
     * later click handlers reuse that same instance.
     */
    private val binding by lazy { ActivityAboutBinding.inflate(layoutInflater) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        binding.version.text = "V1.1.1"
        binding.share.setOnClickListener { shareApp(this) }
        binding.contact.setOnClickListener { openContact(this) }
        // The account entry is shown only when AboutAccount.isAccountVisible() returns true.
        binding.findAccount.visibility = if (AboutAccount.isAccountVisible()) View.VISIBLE else View.GONE
        binding.findAccount.setOnClickListener { onAccount() }
        binding.debugEntry.setOnClickListener { onDebug() }

        // If license_number is empty, the label is cleared rather than filling the license
        // template with an empty number.
        if (getString(R.string.license_number).isNotEmpty()) {
            binding.license.text = getString(R.string.license, getString(R.string.license_number))
        } else {
            binding.license.text = ""
        }

        if (getString(R.string.copyright).isNotEmpty()) {
            binding.copyright.visibility = View.VISIBLE
        } else {
            binding.copyright.visibility = View.GONE
        }
    }

    private fun onAccount() {
        // The callback gets one boolean: true shows the VIP welcome toast, and false shows the
        // account-not-found toast.
        VipAccountDialog(this) { success ->
            if (success) {
                showToast(R.string.pay_sdk_welcome_vip)
            } else {
                showToast(R.string.pay_sdk_failed_to_find_account)
            }
        }.show()
    }

    private fun onDebug() {
        // 短时间内快速点击计数
        if (System.currentTimeMillis() - lastClickTime > 500) {
            clickCount = 0
        }
        lastClickTime = System.currentTimeMillis()

        clickCount++
        if (clickCount >= 4) {
            clickCount = 0
            DebugSettings.debugMode = true
            showToast(getString(R.string.welcome_to_use, getString(R.string.app_name)))
        }
    }

    override fun showsToolbar(): Boolean {
        return true
    }
}
