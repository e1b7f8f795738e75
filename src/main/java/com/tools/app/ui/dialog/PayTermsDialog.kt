/*
 * Fills a ConfirmDialog when it is built. The message is made from four string parts, two of them
 * links that open the VIP terms and the subscription terms. The positive button records acceptance
 * before it calls onAgree.
 */
package com.tools.app.ui.dialog

import android.app.Activity
import android.text.method.LinkMovementMethod
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.tools.app.R
import com.tools.app.common.Data
import com.tools.app.common.openSubscribeTerms
import com.tools.app.common.openVipTerms
import com.tools.app.utils.SpanUtils
import dialog.ConfirmDialog

/**
 * Asks the user to agree to the VIP terms before paying; agreeing is remembered and runs [onAgree].
 */
class PayTermsDialog(activity: Activity, onAgree: () -> Unit) : ConfirmDialog(activity) {
    init {
        // Both links use the primary colour.
        val link = ContextCompat.getColor(activity, R.color.colorPrimary)
        setTitle(activity.getString(R.string.pay_terms_title))
        findViewById<TextView>(R.id.dialog_message).apply {
            text = SpanUtils()
                .append(activity.getString(R.string.vip_check_tip_part1))
                .append(activity.getString(R.string.vip_terms)).setClickSpan(link, false) { activity.openVipTerms() }
                .append(activity.getString(R.string.vip_check_tip_part2))
                .append(activity.getString(R.string.vip_subscribe)).setClickSpan(link, false) { activity.openSubscribeTerms() }
                .create()
            // Click spans only receive taps once the TextView has a LinkMovementMethod.
            movementMethod = LinkMovementMethod.getInstance()
        }
        setNegativeButton(activity.getString(R.string.cancel))
        setPositiveButton(activity.getString(R.string.pay_terms_agree)) {
            Data.setAgreementAccepted()
            onAgree()
        }
    }
}
