/*
 * Opens the subscribe terms or the privacy policy when its link text in the agreement line is
 * tapped.
 */
package com.tools.app.ui

import android.text.style.ClickableSpan
import android.view.View
import com.tools.app.common.*

class PolicySpan(
    private val isVipPlan: Boolean,
    private val activity: VipActivity
) : ClickableSpan() {
    override fun onClick(widget: View) {
        if (isVipPlan) activity.openSubscribeTerms()
        else activity.openPrivacyPolicy()
    }
}
