/*
 * Robolectric UI tests for the text translation screen, the record list, the favourite folder
 * dialog and the history tabs. setUp starts a local TranslationServer, points BaiduTranslator at
 * it and blocks until DataSource is prepared. Each test launches an activity, drives it by
 * clicking views, and polls with waitFor because the servers answer on other threads. The
 * assertions read view text and the translate DAO. tearDown stops both servers and clears the URL.
 */
package com.tools.app.ui

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.media.MediaRecorder
import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import bean.ChatBean
import bean.ChatStore
import com.dorbevel.great.translator.R
import com.dorbevel.great.translator.ui.Chat
import com.dorbevel.great.translator.ui.Record
import com.dorbevel.great.translator.z.activity.DocTranslateResult
import com.dorbevel.great.translator.z.activity.TranslationHistory
import com.tools.app.common.DataSource
import com.tools.app.db.AppDatabase
import com.tools.app.db.DocTranslation
import com.tools.app.db.PhraseGroup
import com.tools.app.db.Translate
import com.tools.app.request.BaiduTranslator
import com.tools.app.stub.TranslationServer
import com.tools.pay.PayTestKit
import com.tools.pay.waitFor
import com.tools.app.ui.dialog.FavoriteFolderDialog
import com.tools.app.ui.dialog.VoiceInputDialog
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import java.io.File

@RunWith(RobolectricTestRunner::class)
class TextScreensTest {
    /**
     * JUnit builds a new instance for each test, so each test gets fresh servers.
     */
    private val server = TranslationServer()
    /**
     * Constructing PayTestKit starts a PayServer and points Request.serverUrl at it.
     */
    private val pay = PayTestKit()
    private val app = RuntimeEnvironment.getApplication()
    /**
     * This is a getter, so every use reads AppDatabase.instance again.
     */
    private val dao get() = AppDatabase.instance.translateDao()

    @Before
    fun setUp() {
        BaiduTranslator.baseUrl = server.start()
        // join blocks until the language data is ready, before any screen is built.
        runBlocking { DataSource.prepare().join() }
    }

    @After
    fun tearDown() {
        server.stop()
        pay.stop()
        BaiduTranslator.baseUrl = ""
    }

    /**
     * Saves a zh to en record and copies the row id returned by insert back onto the object.
     */
    private fun record(source: String, target: String) =
        Translate().apply { this.source = source; this.target = target; fromLang = "zh"; toLang = "en" }.also { it.id = dao.insert(it) }

    /**
     * setClass fills in the component on the intent passed in. The idle after setup runs work
     * posted during launch before the test reads any view.
     */
    private fun <A : Activity> launch(cls: Class<A>, intent: Intent = Intent()): A =
        Robolectric.buildActivity(cls, intent.setClass(app, cls)).setup().get().also { shadowOf(Looper.getMainLooper()).idle() }

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * The !! fails the test if the row at that position is not laid out.
     */
    private fun Activity.row(position: Int): View =
        findViewById<RecyclerView>(R.id.recycler_view).findViewHolderForAdapterPosition(position)!!.itemView

    private fun Activity.count() = findViewById<RecyclerView>(R.id.recycler_view).adapter!!.itemCount

    /**
     * Taps the positive button of the dialog shown most recently.
     */
    private fun confirm() = ShadowDialog.getLatestDialog().findViewById<View>(R.id.dialog_positive).performClick()

    private fun makeVip() {
        pay.login()
        pay.makeVip()
    }

    @Test
    fun typedTextIsTranslatedShownAndListedAsRecent() {
        makeVip()
        val a = launch(TranslateActivity::class.java)
        // IME_ACTION_DONE stands for the keyboard's Done key, which starts the translation.
        a.findViewById<EditText>(R.id.input).apply { setText("你好世界") }.onEditorAction(EditorInfo.IME_ACTION_DONE)
        waitFor(10_000) { a.text(R.id.target_text) == "hello world" }
        waitFor(10_000) { a.findViewById<RecyclerView>(R.id.history_list).adapter!!.itemCount == 1 }
        // queryLatest(0) reads the first page, so the new record is the only row stored.
        assertEquals("你好世界", dao.queryLatest(0).single().source)
    }

    @Test
    fun emptyInputOnlyToasts() {
        val a = launch(TranslateActivity::class.java)
        // The input is left untouched, so the Done key gets an empty field.
        a.findViewById<EditText>(R.id.input).onEditorAction(EditorInfo.IME_ACTION_DONE)
        assertEquals(a.getString(R.string.plz_input_words), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun failedTranslationIsRetriedFromTheStatusLink() {
        makeVip()
        val url = BaiduTranslator.baseUrl
        // A second server is started and stopped at once. Its URL then points at a port where
        // nothing listens, so the first request fails.
        BaiduTranslator.baseUrl = TranslationServer().run { start().also { stop() } }
        val a = launch(TranslateActivity::class.java)
        a.findViewById<EditText>(R.id.input).apply { setText("谢谢") }.onEditorAction(EditorInfo.IME_ACTION_DONE)
        val status = a.findViewById<TextView>(R.id.status_text)
        // The status text ends with the retry string once the failure has been shown.
        waitFor(10_000) { status.text.endsWith(a.getString(R.string.retry)) }
        // The live URL is restored before the link is tapped, so only the retry can reach the
        // server.
        BaiduTranslator.baseUrl = url
        (status.text as Spanned).getSpans(0, status.text.length, ClickableSpan::class.java).single().onClick(status)
        waitFor(10_000) { a.text(R.id.target_text) == "thanks" }
    }

    @Test
    fun voiceInputIsRecordedAndTranslated() {
        makeVip()
        // RECORD_AUDIO is granted so that the voice dialog can start recording when the screen
        // opens.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        // With type 1 and the from and to extras, the screen opens the VoiceInputDialog on launch.
        val a = launch(TranslateActivity::class.java, Intent().putExtra("type", 1).putExtra("from", "zh").putExtra("to", "en"))
        val dialog = ShadowDialog.getLatestDialog() as VoiceInputDialog
        // The dialog's private recorder field gives the MediaRecorder, and its shadow reports the
        // file it writes.
        val path = shadowOf(ReflectionHelpers.getField<MediaRecorder>(dialog, "recorder")).outputPath
        // The phrase is written as the recorded file's content. The translation asserted below
        // shows that this file is what gets sent.
        File(path).writeText("早上好")
        dialog.findViewById<View>(R.id.voice_done).performClick()
        waitFor(10_000) { a.text(R.id.target_text) == "good morning" }
    }

    @Test
    fun savedRecordIsShownAndKeptWhenTranslatedAgainOrLeft() {
        makeVip()
        val t = record("再见", "goodbye")
        // The controller is kept so the lifecycle can be ended later. With type 2, the screen
        // shows the record passed as data.
        val screen = Robolectric.buildActivity(TranslateActivity::class.java,
            Intent(app, TranslateActivity::class.java).putExtra("type", 2).putExtra("data", t)).setup()
        val a = screen.get()
        assertEquals("goodbye", a.text(R.id.target_text))
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.to_speak).visibility)
        a.findViewById<EditText>(R.id.input).apply { setText("谢谢") }.onEditorAction(EditorInfo.IME_ACTION_DONE)
        waitFor(10_000) { a.text(R.id.target_text) == "thanks" }
        // After the screen is destroyed, both records are in the database, newest first, so the
        // old one is not replaced.
        screen.pause().stop().destroy()
        assertEquals(listOf("谢谢", "再见"), dao.queryLatest(0).map { it.source })
    }

    @Test
    fun textRecordsLoadMoreEditDeleteAndOpen() {
        // Makes 25 records, s0 to s24.
        repeat(25) { record("s$it", "t$it") }
        val a = launch(RecordActivity::class.java, Intent().putExtra("type", "TEXT"))
        // The first page holds 20 of them.
        assertEquals(20, a.count())
        // Calls the SwipeRefreshLayout's private mListener directly in place of a pull gesture.
        // This loads the other 5 records.
        ReflectionHelpers.getField<SwipeRefreshLayout.OnRefreshListener>(a.findViewById(R.id.refresh_layout), "mListener").onRefresh()
        assertEquals(25, a.count())
        // Edit mode on and off again: a tap opens the record.
        repeat(2) { a.findViewById<View>(R.id.right_text).performClick(); shadowOf(Looper.getMainLooper()).idle() }
        a.row(0).performClick()
        // Tapping a row opens the record with type 2, the same mode that showed a saved record
        // above.
        assertEquals(2, shadowOf(a).nextStartedActivity.getIntExtra("type", 0))
        a.row(0).findViewById<View>(R.id.delete_button).performClick()
        assertEquals(24, a.count())
        // Edit mode is turned on again, so the tap below selects row 0 instead of opening it.
        a.findViewById<View>(R.id.right_text).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        a.row(0).performClick()
        a.findViewById<View>(R.id.delete_selected).performClick()
        confirm()
        assertEquals(23, a.count())
        // 23 rows are left. A page read from offset 20 holds 23 − 20 = 3, which shows the deletes
        // reached the database and not only the adapter.
        assertEquals(3, dao.queryLatest(20).size)
        a.findViewById<View>(R.id.delete_all).performClick()
        confirm()
        assertEquals(0, dao.queryLatest(0).size)
    }

    @Test
    fun recordIsFavoritedIntoAChosenFolderAndShared() {
        record("你好", "hello")
        // save returns the new folder's id, which is compared as a Long below.
        val folder = AppDatabase.instance.phraseGroupDao().save(PhraseGroup().apply { name = "工作" })
        val a = launch(Record::class.java)
        a.row(0).findViewById<View>(R.id.favorite_button).performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // Item 1 is picked in the folder list. The record then stores ids 0 and the folder's id,
        // in that order.
        shadowOf(dialog).clickOnItem(1)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(0L, folder), dao.queryLatest(0).single().favoriteGroupIds())
        // Edit mode is turned on so that the row tap selects the record for sharing.
        a.findViewById<View>(R.id.right_text).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        a.row(0).performClick()
        a.findViewById<View>(R.id.share_button).performClick()
        // The share opens a chooser, and the send intent sits inside it as EXTRA_INTENT. Its text
        // is the source, a newline, then the target.
        val chooser = shadowOf(a).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("你好\nhello", chooser.getStringExtra(Intent.EXTRA_TEXT))
        assertTrue(dao.queryLatest(0).single().shared)
        // Edit mode is turned off again, so the delete button acts on the row directly.
        a.findViewById<View>(R.id.right_text).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        a.row(0).findViewById<View>(R.id.delete_button).performClick()
        assertEquals(0, a.count())
    }

    @Test
    fun folderNamesMustBeFilledAndNew() {
        // A bare Activity only hosts the dialog.
        val a = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Each call shows a new dialog, enters the name, taps save and returns the latest toast.
        fun save(name: String) = FavoriteFolderDialog(a).apply { show() }.run {
            findViewById<EditText>(R.id.et_name).setText(name)
            findViewById<View>(R.id.btn_save).performClick()
            ShadowToast.getTextOfLatestToast()
        }
        // A name made only of a space is rejected as empty.
        assertEquals(a.getString(R.string.plz_input_folder_name), save(" "))
        assertEquals(a.getString(R.string.add_success), save("工作"))
        assertEquals(a.getString(R.string.favorite_folder_name_repeat), save("工作"))
        // Only the first name was saved.
        assertEquals(1, AppDatabase.instance.phraseGroupDao().count())
    }

    @Test
    fun historyTabsListTheirRecords() {
        // Makes one text record, one document translation and one chat item.
        record("你好", "hello")
        AppDatabase.instance.docTranslationDao().insert(DocTranslation().apply { title = "a.txt" })
        ChatStore.add(ChatBean(ChatBean.TYPE_TEXT, "谢谢", "thanks", "zh", "en"))
        val a = launch(TranslationHistory::class.java)
        // Each tab's fragment is found by its tag, and its root view is the list.
        fun list(tag: String) = a.supportFragmentManager.findFragmentByTag(tag)!!.view as RecyclerView
        // Tab f0 lists all three kinds, so its count is 3.
        waitFor(10_000) { list("f0").adapter!!.itemCount == 3 }
        // Tabs f1, f3 and f4 each hold one item, mapped to the activity that tapping it should
        // open. Tab f2 is not checked.
        val opens = mapOf("f1" to TranslateActivity::class.java, "f3" to Chat::class.java, "f4" to DocTranslateResult::class.java)
        for ((tab, screen) in opens) {
            waitFor(10_000) { list(tab).adapter!!.itemCount == 1 }
            list(tab).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
            assertEquals(screen.name, shadowOf(a).nextStartedActivity.component!!.className)
        }
    }
}
