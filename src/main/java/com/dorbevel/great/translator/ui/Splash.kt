package com.dorbevel.great.translator.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.dorbevel.great.translator.App
import com.dorbevel.great.translator.R
import com.tools.app.AppEvents
import com.tools.app.base.BaseActivity
import com.tools.app.common.DebugSettings
import com.tools.app.common.isAgreed
import com.tools.app.common.openPrivacyPolicy
import com.tools.app.common.openUserAgreement
import com.tools.app.flowbus.FlowBus
import com.tools.app.ui.MainActivity

/**
 * The launcher. Without the user's consent to the user agreement and the privacy policy it asks for
 * it first: declining leaves the app; agreeing starts the SDKs. Then the home opens, with the file
 * (data and type) the start screen was given, if any.
 */
class Splash : BaseActivity() {

    companion object {
        fun openFile(context: Context, uri: Uri, type: String?) {
            val intent = Intent(context, Splash::class.java).setDataAndType(uri, type)
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        if (isAgreed()) openMain() else showConsent()
    }

    private fun showConsent() {
        val agreement = getString(R.string.user_agreement)
        val privacy = getString(R.string.privacy_policy)
        val text = SpannableString(getString(R.string.consent_message, agreement, privacy))
        link(text, agreement) { openUserAgreement(this) }
        link(text, privacy) { openPrivacyPolicy(this) }
        AlertDialog.Builder(this)
            .setTitle(R.string.consent_title)
            .setMessage(text)
            .setCancelable(false)
            .setPositiveButton(R.string.consent_agree) { _, _ -> onAgreed() }
            .setNegativeButton(R.string.consent_disagree) { _, _ -> finish() }
            .show()
            .findViewById<TextView>(android.R.id.message)?.movementMethod = LinkMovementMethod.getInstance()
    }

    private fun link(text: SpannableString, part: String, open: () -> Unit) {
        val start = text.indexOf(part)
        text.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) = open()
        }, start, start + part.length, 0)
    }

    private fun onAgreed() {
        DebugSettings.setPrivacyAccepted(true)
        // The home opens once the report SDK tells it is up (App posts READY from its onReady).
        FlowBus.subscribe(this, AppEvents.READY) { openMain() }
        App.instance.initAll()
    }

    private fun openMain() {
        MainActivity.start(this, intent.data, intent.type)
        finish()
    }
}
