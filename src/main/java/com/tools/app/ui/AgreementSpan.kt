/*
 * Opens the subscription terms or the user agreement when its link text in the agreement line is
 * tapped.
 */
package com.tools.app.ui

import android.text.style.ClickableSpan
import android.view.View
import com.tools.app.common.*

class AgreementSpan(
    private val isVipPlan: Boolean,
    private val activity: VipActivity
) : ClickableSpan() {
    override fun onClick(widget: View) {
        if (isVipPlan) activity.openVipTerms()
        else activity.openUserAgreement()
    }
}
