/*
 * Sheet dialog that collects feedback text and optional contact details and submits them through
 * FunReportSdk. The binding is created in createContentView and read in bindViews, and bindViews
 * does nothing while binding is still null.
 */
package com.tools.app.ui.dialog

import android.content.Context
import android.view.View
import com.`fun`.report.sdk.FunReportSdk
import com.tools.app.R
import com.tools.app.common.screenWidth
import com.tools.app.common.showToast
import com.dorbevel.great.translator.App
import kotlin.math.roundToInt
import databinding.FeedbackDialogBinding

class FeedbackDialog(context: Context) : BaseSheetDialog(context) {

    private var binding: FeedbackDialogBinding? = null

    override fun getDialogWidth(): Int {
        // Width is 95% of the screen width, rounded; a 1080 px screen gives 1026.
        return (App.instance.screenWidth * 0.95).roundToInt()
    }

    override fun createContentView(): View {
        binding = FeedbackDialogBinding.inflate(layoutInflater)
        return binding!!.root
    }

    override fun bindViews() {
        binding?.run {
            // The tip text embeds the app name through the feedback_tip format string.
            tvTip.text = App.instance.getString(R.string.feedback_tip, App.instance.getString(R.string.app_name))
            btnSubmit.setOnClickListener {
                val content = etContent.text.toString().trim()
                if (content.isEmpty()) {
                    showToast(R.string.plz_input_feedback_text)
                    return@setOnClickListener
                }
                // Contact is not checked and may be an empty string.
                val contact = etContact.text.toString().trim()
                // Content and contact go in the map under the event name "feedback", with 0.0 and
                // CNY as the other arguments.
                FunReportSdk.getInstance().zyfygk("feedback", 0.0, FunReportSdk.PaymentCurrency.CNY, mapOf("content" to content, "contact" to contact))
                showToast(R.string.feedback_suc)
                dismiss()
            }
        }
    }
}
