package com.dorbevel.great.translator.z.activity

import android.os.Bundle
import android.view.View
import com.tools.app.R
import com.tools.app.base.BaseActivity
import com.tools.app.common.DebugSettings
import com.tools.app.common.UiUtils
import com.tools.app.common.openPrivacyPolicy
import com.tools.app.common.openUserAgreement
import appbinding.ActivityAboutV7Binding

class AboutV7 : BaseActivity() {

    /**
     * The binding is lazy, so inflation waits until onCreate first reads it.
     */
    private val binding: ActivityAboutV7Binding by lazy {
        ActivityAboutV7Binding.inflate(layoutInflater);
    };

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState);

        setContentView(binding.root);

        binding.backButton.setOnClickListener {
            onBackClick();
        }

        binding.versionText.text = "V1.1.1"

        binding.primaryAction.setOnClickListener {
            onUserAgreementClick();
        }

        binding.secondaryAction.setOnClickListener {
            onPrivacyPolicyClick();
        }

        binding.versionView.setOnClickListener {
            onVersionClick();
        }

        // The license line is filled only when the license number resource is non-empty; otherwise
        // the text is cleared.
        if (getString(R.string.license_number).isNotEmpty()) {
            binding.licenseText.text = getString(R.string.license, getString(R.string.license_number));
        } else {
            binding.licenseText.text = "";
        }

        if (getString(R.string.copyright).isNotEmpty()) {
            binding.copyright.visibility = View.VISIBLE;
        } else {
            binding.copyright.visibility = View.GONE;
        }
    }
    
    override fun hasTitleBar(): Boolean {
        return true;
    }

    private var clickCount = 0;
    private var lastClickTime: Long = 0;
    // Four quick taps on the version enable debug mode
    private fun onVersionClick () {
        // A gap of more than 500 ms restarts the count. For example, taps at 0, 300, 600 and 900
        // ms reach four, but a 600 ms pause drops the count back to one.
        if (System.currentTimeMillis() - lastClickTime > 500) {
            clickCount = 0;
        }
        lastClickTime = System.currentTimeMillis();
        if (++clickCount >= 4) {
            // The counter is reset after triggering, so enabling debug mode again needs another
            // full run of taps.
            clickCount = 0;
            DebugSettings.debugMode = true;
            UiUtils.showToast(getString(R.string.welcome_to_use, getString(R.string.app_name)))
        }
    }

    private fun onBackClick () {
        finish();
    }

    private fun onUserAgreementClick () {
        openUserAgreement(this);
    }

    private fun onPrivacyPolicyClick () {
        openPrivacyPolicy(this);
    }
}
