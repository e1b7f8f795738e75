/*
 * Tests DocActivity: picking a file from the picker the upload button opens, translating it
 * through the stub server, and how the screen handles unsupported or failing input. The server and
 * the activity are both created in field initialisers, so baseUrl already points at the server
 * when the activity is built; stop undoes both. pick fakes the picker by answering the started
 * intent with a file URI. The tests that translate first log in and make the user VIP through
 * PayTestKit.
 */
package com.tools.app.ui

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dorbevel.great.translator.R
import com.dorbevel.great.translator.z.activity.DocTranslateResult
import com.tools.app.db.AppDatabase
import com.tools.app.db.DocTranslation
import com.tools.app.request.BaiduTranslator
import com.tools.app.stub.TranslationServer
import com.tools.pay.PayTestKit
import com.tools.pay.waitFor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class DocActivityTest {
    /**
     * Initialisers run in order, so baseUrl is set before the activity on the next field is built.
     */
    private val server = TranslationServer().also { BaiduTranslator.baseUrl = it.start() }
    private val pay = PayTestKit()
    private val activity = Robolectric.buildActivity(DocActivity::class.java).setup().get()

    @After
    fun stop() {
        server.stop()
        pay.stop()
        BaiduTranslator.baseUrl = ""
    }

    /** Picks a file named [name] holding [text] in the picker that the upload button opens. */
    private fun pick(name: String, text: String) {
        activity.findViewById<View>(R.id.upload_button).performClick()
        val file = File(activity.cacheDir, name).apply { writeText(text) }
        val shadow = shadowOf(activity)
        // The file is written after the click but before the result, and is delivered with
        // RESULT_OK as the picker's answer to its own intent.
        shadow.receiveResult(shadow.nextStartedActivity, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
    }

    private fun dialogMessage() = ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.dialog_message).text.toString()

    @Test
    fun aPickedTextIsTranslatedStoredAndShown() {
        pay.login()
        pay.makeVip()
        pick("hello.txt", "hello world")
        assertEquals("hello.txt", activity.findViewById<TextView>(R.id.file_name).text.toString())
        activity.findViewById<View>(R.id.start_translate).performClick()
        // peekNextStartedActivity leaves the intent queued, and the next line then removes it.
        waitFor { shadowOf(activity).peekNextStartedActivity() != null }
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(DocTranslateResult::class.java.name, intent.component!!.className)
        // The record reaches the result screen as a Serializable under "param_item".
        val item = intent.getSerializableExtra("param_item") as DocTranslation
        assertEquals("你好世界", URL(item.dstUrl).readText())
        // The database must hold exactly this one record, with the same dstUrl.
        assertEquals(listOf(item.dstUrl), AppDatabase.instance.docTranslationDao().all().map { it.dstUrl })
        // The newest records are listed under the upload card.
        waitFor { activity.findViewById<ViewGroup>(R.id.record_list).childCount == 1 }
    }

    @Test
    fun anUnsupportedTypeAsksToPickAgain() {
        // A .bin file holding two control characters; the test expects the unsupported-content
        // dialog.
        pick("data.bin", "\u0000\u0001")
        assertEquals(activity.getString(R.string.doc_trans_unsupported_content), dialogMessage())
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.dialog_positive).performClick()
        // The positive button opens the picker again with ACTION_OPEN_DOCUMENT.
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, shadowOf(activity).nextStartedActivity.action)
    }

    @Test
    fun aFailedTranslationSaysSoAndLetsTheUserStartAgain() {
        pay.login()
        pay.makeVip()
        // The picked .txt file is empty; the test expects translate_fail and a start button still
        // shown for a retry.
        pick("empty.txt", "")
        activity.findViewById<View>(R.id.start_translate).performClick()
        waitFor { ShadowDialog.getLatestDialog() != null }
        assertEquals(activity.getString(R.string.translate_fail), dialogMessage())
        assertTrue(activity.findViewById<View>(R.id.start_translate).isShown)
    }
}
