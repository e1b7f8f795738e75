/*
 * Collects feedback text and optional contact details, reports them through FunReportSdk, and
 * closes. onCreate sets the layout and then setupViews wires the back and submit buttons and the
 * tips text. Submitting is refused while the trimmed feedback text is empty.
 */
package com.dorbevel.great.translator.z.activity

import android.os.Bundle
import android.view.View

import com.`fun`.report.sdk.FunReportSdk
import com.tools.app.R
import com.tools.app.base.BaseActivity
import com.tools.app.common.UiUtils
import databinding.ActivityFeedbackBinding
import com.dorbevel.great.translator.App

class FeedBack : BaseActivity() {

    private val binding by lazy { ActivityFeedbackBinding.inflate(layoutInflater) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        setupViews()
    }

    private fun setupViews() {
        with(binding) {
            backButton.setOnClickListener(::onBackClick)
            // Fills the app's own name into the feedback_tips string.
            tipsText.text = App.instance.getString(
                R.string.feedback_tips,
                App.instance.getString(R.string.app_name)
            )
            submitButton.setOnClickListener(::onSubmitClick)
        }

    }

    private fun onBackClick(view: View) {
        finish()
    }

    private fun onSubmitClick(view: View) {
        val content = binding.contentInput.text.toString().trim()
        // Whitespace-only input trims to empty, so it shows the prompt toast and keeps the screen
        // open. The contact field has no such check and may be sent empty.
        if (content.isEmpty()) {
            UiUtils.showToast(R.string.plz_input_feedback_text)
            return
        }
        val contact = binding.contactInput.text.toString().trim()
        // Passes "feedback" with amount 0.0 and currency CNY, plus both trimmed strings in a map
        // keyed "content" and "contact".
        FunReportSdk.getInstance().zyfygk(
            "feedback", 0.0, FunReportSdk.PaymentCurrency.CNY,
            mapOf(
                "content" to content,
                "contact" to contact
            )
        )
        // The success toast and finish follow the call directly, without waiting for any result.
        UiUtils.showToast(R.string.feedback_suc)
        finish()
    }

    override fun shouldFitSystemWindows() = true
}
