/*
 * Drives the Chat screen under Robolectric. Typed and spoken messages go through BaiduTranslator
 * to a local TranslationServer and land in the RecyclerView and in ChatStore. The click and touch
 * helpers idle the main looper after every step, so posted work runs before each assertion.
 * holdToTalk presses, records and releases the talk button; the shadow recorder writes nothing, so
 * the test writes the speech itself. PayTestKit's login and VIP state decide whether a recording
 * is translated or the VIP screen opens. Other tests cover offline mode and the action slots.
 */
package com.tools.app.ui

import android.Manifest
import android.os.Looper
import android.os.SystemClock
import android.speech.tts.TextToSpeech
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import bean.ChatStore
import com.dorbevel.great.translator.R
import com.dorbevel.great.translator.ui.Chat
import com.dorbevel.great.translator.ui.PhraseGroup
import com.dorbevel.great.translator.ui.Realtime
import com.dorbevel.great.translator.z.activity.AboutV7
import com.dorbevel.great.translator.z.activity.FeedBack
import com.dorbevel.great.translator.z.activity.TranslationHistory
import com.tools.app.common.Data
import com.tools.app.common.isOfflineEnabled
import com.tools.app.request.BaiduTranslator
import com.tools.app.stub.TranslationServer
import com.tools.pay.PayTestKit
import com.tools.pay.waitFor
import databinding.ChatHolder
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowTextToSpeech
import org.robolectric.shadows.util.DataSource
import org.robolectric.util.ReflectionHelpers
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ChatTranslateTest {
    private val server = TranslationServer()
    private val pay = PayTestKit()
    /**
     * Assigned in setUp, so every test works on a freshly built Chat activity.
     */
    private lateinit var chat: Chat

    @Before
    fun setUp() {
        BaiduTranslator.baseUrl = server.start()
        // setup() takes the activity through create, start and resume; the idle after it runs
        // whatever start-up posted.
        chat = Robolectric.buildActivity(Chat::class.java).setup().get()
        idle()
    }

    @After
    fun tearDown() {
        server.stop()
        pay.stop()
        BaiduTranslator.baseUrl = ""
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    private fun list() = chat.findViewById<RecyclerView>(R.id.recycler_view)
    /**
     * The cast throws if no ChatHolder is bound at that position yet, so callers first wait for
     * the adapter's item count.
     */
    private fun holder(position: Int) = list().findViewHolderForAdapterPosition(position) as ChatHolder
    /**
     * also { idle() } runs the work a click posts before the caller's next assertion.
     */
    private fun click(id: Int) = chat.findViewById<View>(id).performClick().also { idle() }

    private fun send(text: String) {
        chat.findViewById<EditText>(R.id.input_edit).setText(text)
        click(R.id.send_button)
    }

    /**
     * Both down time and event time are now; x is fixed at 10 and only y changes between the
     * calls.
     */
    private fun touch(action: Int, y: Float) {
        val now = SystemClock.uptimeMillis()
        chat.findViewById<View>(R.id.hold_to_talk_button).dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10f, y, 0))
        idle()
    }

    /** Holds the talk button while the microphone "hears" [speech], sliding [slide] px, then lets go. */
    private fun holdToTalk(speech: String, slide: Float = 0f) {
        // The permission is granted first so that pressing the button can start recording.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO)
        click(R.id.voice_toggle)
        touch(MotionEvent.ACTION_DOWN, 500f)
        // The shadow MediaRecorder writes no file: the test writes the recording.
        File(ReflectionHelpers.getField<String>(ShadowDialog.getLatestDialog(), "path")).writeText(speech)
        // Move and up use the same y: with slide 0 the finger stays at 500, and with slide 300 it
        // ends at 200, 300 px above where it went down.
        touch(MotionEvent.ACTION_MOVE, 500f - slide)
        touch(MotionEvent.ACTION_UP, 500f - slide)
    }

    @Test
    fun aSentTextIsTranslatedIntoTheConversationAndKept() {
        // The expected source "你好 世界" shows the ends are trimmed while the inner space is kept.
        send("  你好 世界 ")
        waitFor { list().adapter!!.itemCount == 1 }
        assertEquals("hello world", holder(0).text.targetText.text.toString())
        assertEquals("你好 世界", holder(0).text.sourceText.text.toString())
        // A successful send clears the input field.
        assertEquals("", chat.findViewById<EditText>(R.id.input_edit).text.toString())
        // single() also checks that exactly one message was stored.
        assertEquals("hello world", ChatStore.load().single().target)
        // The other host finds the same fragment by its tag.
        val other = Robolectric.buildActivity(ChatActivity::class.java).setup().get()
        assertNotNull(other.supportFragmentManager.findFragmentByTag("Chat") as? ChatTranslateFragment)
    }

    @Test
    fun blankTextSendsNothing() {
        send("   ")
        // The sleep and idle give any request time to reach the server. An empty server log, an
        // empty list and untouched text show that a blank message stops before any request.
        Thread.sleep(200)
        idle()
        assertEquals(0, list().adapter!!.itemCount)
        assertTrue(server.received.isEmpty())
        assertEquals("   ", chat.findViewById<EditText>(R.id.input_edit).text.toString())
    }

    @Test
    fun aVipsRecordingBecomesATranslatedVoiceMessageThatPlays() {
        pay.login()
        pay.makeVip()
        holdToTalk("谢谢")
        waitFor { list().adapter!!.itemCount == 1 }
        val voice = holder(0).voice
        assertEquals(View.VISIBLE, voice.root.visibility)
        assertEquals("谢谢", voice.sourceText.text.toString())
        assertEquals("thanks", voice.targetText.text.toString())
        // The icon plays the recording until the player stops.
        val path = ChatStore.load().single().path
        // The shadow player needs media info for this data source: 1000 ms long, with a
        // preparation delay of 0.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), ShadowMediaPlayer.MediaInfo(1000, 0))
        voice.icon.performClick()
        assertEquals(R.drawable.ic_voice_playing_v7, shadowOf(voice.icon.drawable).createdFromResId)
        // Advancing 1100 ms passes the 1000 ms duration, so playback completes and the icon
        // returns to its play drawable.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1100))
        assertEquals(R.drawable.ic_voice_play_v7, shadowOf(voice.icon.drawable).createdFromResId)
        // The play view speaks the translation.
        voice.playView.performClick()
        val tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance())
        // The shadow TextToSpeech never initialises by itself, so the test reports SUCCESS; only
        // then is the queued text spoken.
        tts.onInitListener.onInit(TextToSpeech.SUCCESS)
        idle()
        assertEquals("thanks", tts.lastSpokenText)
    }

    @Test
    fun aRecordingOfANonVipOpensTheVipScreenAndIsNotTranslated() {
        holdToTalk("谢谢")
        // nextStartedActivity removes that intent from the shadow's queue.
        assertEquals(VipActivity::class.java.name, shadowOf(chat).nextStartedActivity.component!!.className)
        assertTrue(server.received.isEmpty())
    }

    @Test
    fun slidingAwayBeforeLettingGoCancelsTheRecording() {
        pay.login()
        pay.makeVip()
        holdToTalk("谢谢", slide = 300f)
        // The !! throws if the voice cache directory does not exist; the test needs it to exist
        // and be empty after a cancelled recording.
        assertTrue(File(chat.cacheDir, "voice").listFiles()!!.isEmpty())
        assertTrue(server.received.isEmpty())
    }

    @Test
    fun theOfflineSwitchTogglesOfflineMode() {
        click(R.id.offline_button)
        // The switch changes asynchronously, so the test waits for the flag before checking the on
        // and off views.
        waitFor { Data.isOfflineEnabled() }
        assertEquals(View.VISIBLE, chat.findViewById<View>(R.id.offline_switch_on).visibility)
        assertEquals(View.GONE, chat.findViewById<View>(R.id.offline_switch_off).visibility)
        click(R.id.expand_button)
        click(R.id.offline_menu_item)
        // The offline item in the expanded menu turns the mode off again and shows the
        // offline_mode label.
        assertTrue(!Data.isOfflineEnabled())
        assertEquals(View.VISIBLE, chat.findViewById<View>(R.id.offline_switch_off).visibility)
        assertEquals(chat.getString(R.string.offline_mode), chat.findViewById<TextView>(R.id.offline_menu_text).text)
    }

    @Test
    fun offlineModeFetchesItsPackageThenTranslatesWithoutTheServer() {
        // There is no idle after this click, so the downloading tip is checked before posted work
        // replaces it.
        chat.findViewById<View>(R.id.offline_button).performClick()
        assertEquals(chat.getString(R.string.downloading_tip), chat.findViewById<TextView>(R.id.offline_button_text).text)
        waitFor { chat.findViewById<View>(R.id.offline_switch_on).visibility == View.VISIBLE }
        // The server stops before sending, so this translation can only come from the offline
        // package. There is no waitFor: row 0 must exist once send's idle returns.
        server.stop()
        send("谢谢")
        assertEquals("thanks", holder(0).text.targetText.text.toString())
    }

    @Test
    fun actionSlotsOpenTheirScreens() {
        // The expand button must be clicked before the action slots are clicked.
        click(R.id.expand_button)
        val slots = mapOf(
            R.id.first_action_button to PicTranslateActivity::class.java, R.id.second_action_button to DocActivity::class.java,
            R.id.third_action_button to Realtime::class.java, R.id.fourth_action_button to PhraseGroup::class.java
        )
        // Each click's intent is taken with nextStartedActivity, so the next check sees only the
        // next screen.
        for ((slot, screen) in slots) {
            click(slot)
            assertEquals(screen.name, shadowOf(chat).nextStartedActivity.component!!.className)
        }
        click(R.id.fifth_action_button)
        assertEquals(TranslationHistory::class.java.name, shadowOf(chat).nextStartedActivity.component!!.className)
        // The panel is expanded again and checked visible, so the next check can show that the
        // sixth slot hides it as well as starting FeedBack.
        click(R.id.expand_button)
        assertEquals(View.VISIBLE, chat.findViewById<View>(R.id.expanded_panel).visibility)
        click(R.id.sixth_action_view)
        assertEquals(FeedBack::class.java.name, shadowOf(chat).nextStartedActivity.component!!.className)
        assertEquals(View.GONE, chat.findViewById<View>(R.id.expanded_panel).visibility)
        click(R.id.seventh_action_button)
        assertEquals(AboutV7::class.java.name, shadowOf(chat).nextStartedActivity.component!!.className)
    }
}
