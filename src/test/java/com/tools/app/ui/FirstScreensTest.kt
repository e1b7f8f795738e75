/*
 * Tests smaller screens and dialogs: ExportExplainActivity's text, the FeedBack screen,
 * FeedbackDialog, DialPhoneDialog and AboutV7. Feedback is observed through the events that
 * FunReportSdk records. The feedback tests clear those events first because the SDK instance is
 * shared. Toasts are read from ShadowToast, and started screens from the activity's shadow. idle
 * runs posted main-thread work before each check.
 */
package com.tools.app.ui

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.widget.EditText
import android.widget.TextView
import com.`fun`.report.sdk.FunReportSdk
import com.dorbevel.great.translator.z.activity.AboutV7
import com.dorbevel.great.translator.z.activity.FeedBack
import com.tools.app.R
import com.tools.app.common.DebugSettings
import com.tools.app.ui.dialog.DialPhoneDialog
import com.tools.app.ui.dialog.FeedbackDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class FirstScreensTest {
    /**
     * A getter, so every use reads the events of the current SDK instance.
     */
    private val events get() = FunReportSdk.getInstance().events
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun exportExplainNamesTheApp() {
        val activity = Robolectric.setupActivity(ExportExplainActivity::class.java)
        val text = activity.findViewById<TextView>(R.id.select_app).text.toString()
        assertTrue(text.contains(activity.getString(R.string.app_name)))
    }

    @Test
    fun feedbackScreenSendsOnlyRealFeedback() {
        events.clear()
        val activity = Robolectric.setupActivity(FeedBack::class.java)
        // Whitespace-only content counts as empty: the test expects a prompt toast, no event, and
        // the screen still open.
        activity.findViewById<EditText>(R.id.content_input).setText("   ")
        activity.findViewById<TextView>(R.id.submit_button).performClick()
        idle()
        assertEquals(activity.getString(R.string.plz_input_feedback_text), ShadowToast.getTextOfLatestToast())
        assertTrue(events.isEmpty())
        assertFalse(activity.isFinishing)

        activity.findViewById<EditText>(R.id.content_input).setText(" slow voice ")
        activity.findViewById<EditText>(R.id.contact_input).setText("a@b.c")
        activity.findViewById<TextView>(R.id.submit_button).performClick()
        idle()
        // single throws unless exactly one "feedback" event was sent; its content is the input
        // with the surrounding spaces removed.
        val sent = events.single { it.name == "feedback" }.params
        assertEquals("slow voice", sent["content"])
        assertEquals("a@b.c", sent["contact"])
        assertEquals(activity.getString(R.string.feedback_suc), ShadowToast.getTextOfLatestToast())
        assertTrue(activity.isFinishing)
    }

    @Test
    fun feedbackDialogSendsAndCloses() {
        events.clear()
        // The activity here only hosts the dialog.
        val dialog = FeedbackDialog(Robolectric.setupActivity(ExportExplainActivity::class.java))
        dialog.show()
        dialog.findViewById<EditText>(R.id.et_content).setText("more languages")
        dialog.findViewById<TextView>(R.id.btn_submit).performClick()
        idle()
        assertEquals("more languages", events.single { it.name == "feedback" }.params["content"])
        // single() with no filter checks this is the only event at all; the dialog sends an empty
        // contact.
        assertEquals("", events.single().params["contact"])
        assertFalse(dialog.isShowing)
    }

    @Test
    fun dialPhoneDialogHandsTheNumberToTheDialer() {
        val activity = Robolectric.setupActivity(ExportExplainActivity::class.java)
        val dialog = DialPhoneDialog(activity, "10086")
        dialog.show()
        assertEquals("10086", dialog.findViewById<TextView>(R.id.tv_phone).text.toString())
        dialog.findViewById<TextView>(R.id.btn_dial).performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, intent.action)
        assertEquals(Uri.parse("tel:10086"), intent.data)
    }

    @Test
    fun aboutOpensPagesAndTurnsDebugOn() {
        val activity = Robolectric.setupActivity(AboutV7::class.java)
        activity.findViewById<TextView>(R.id.primary_action).performClick()
        // The first action starts a screen whose data is the user-agreement URL; the second starts
        // ACTION_VIEW on the privacy-policy URL.
        assertEquals(activity.getString(R.string.user_agreement_url), shadowOf(activity).nextStartedActivity.dataString)
        activity.findViewById<TextView>(R.id.secondary_action).performClick()
        val page = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, page.action)
        assertEquals(activity.getString(R.string.privacy_policy_url), page.dataString)

        // debugMode is off at the start of this test and is expected on after four taps on the
        // version view, along with a welcome toast naming the app.
        assertFalse(DebugSettings.debugMode)
        repeat(4) { activity.findViewById<android.view.View>(R.id.version_view).performClick() }
        idle()
        assertTrue(DebugSettings.debugMode)
        val welcome = activity.getString(R.string.welcome_to_use, activity.getString(R.string.app_name))
        assertEquals(welcome, ShadowToast.getTextOfLatestToast())
    }
}
