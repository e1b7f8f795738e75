/*
 * Tests live speech translation on the Realtime screen against the translation server, with the
 * microphone fed from a queue. setUp logs in, and each test may make the user VIP before it opens
 * the screen. Spoken text first appears as a live row with no translation; once a 。 ends the
 * sentence, it is translated and moved into the history.
 */
package com.dorbevel.great.translator.ui

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.RecyclerView
import com.tools.app.R
import com.tools.app.request.BaiduTranslator
import com.tools.app.stub.TranslationServer
import com.tools.app.ui.VipActivity
import com.tools.pay.PayTestKit
import com.tools.pay.utils.PayTool
import com.tools.pay.waitFor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowDialog
import java.util.concurrent.LinkedBlockingQueue

@RunWith(RobolectricTestRunner::class)
class RealtimeTest {
    private val kit = PayTestKit()
    private val server = TranslationServer()

    /** What the microphone hears next, one chunk each; silence when empty. */
    private val speech = LinkedBlockingQueue<String>()

    @Before
    fun setUp() {
        // The server must be up before the screen opens, so that the translator points at it.
        BaiduTranslator.baseUrl = server.start()
        ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
            // Each read waits 20 ms, as a real microphone would, then fills the buffer with zeros
            // and overlays the next queued words, if any, at its start. It always reports the
            // whole buffer as read.
            override fun readInByteArray(data: ByteArray, offset: Int, size: Int, isBlocking: Boolean): Int {
                Thread.sleep(20)
                data.fill(0, offset, offset + size)
                speech.poll()?.toByteArray()?.copyInto(data, offset)
                return size
            }
        })
        kit.login()
    }

    @After
    fun tearDown() {
        // Destroying the screen ends its recording before the audio source is cleared and the
        // server is stopped.
        controller.pause().stop().destroy()
        ShadowAudioRecord.clearSource()
        server.stop()
        kit.stop()
        BaiduTranslator.baseUrl = ""
    }

    /**
     * The controller is built here but set up in open(), so a test can change the VIP state first.
     */
    private val controller = Robolectric.buildActivity(Realtime::class.java)

    private fun open() = controller.setup().get()

    private fun Realtime.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun Realtime.mic() = findViewById<View>(R.id.mic_button).performClick()

    /** Rows of the history and the live row, each as "source|target". */
    private fun Realtime.rows(): List<String> {
        val list = findViewById<RecyclerView>(R.id.recycler_view)
        return (0 until list.adapter!!.itemCount).map { position ->
            waitFor { list.findViewHolderForAdapterPosition(position) != null }
            val row = list.findViewHolderForAdapterPosition(position)!!.itemView
            row.findViewById<TextView>(R.id.source).text.toString() + "|" + row.findViewById<TextView>(R.id.target).text
        }
    }

    /**
     * The first adapter of the concatenation holds the finished sentences; the live row is not
     * counted.
     */
    private fun Realtime.historyCount() =
        (findViewById<RecyclerView>(R.id.recycler_view).adapter as ConcatAdapter).adapters[0].itemCount

    private fun Realtime.speak(words: String, rows: List<String>) {
        speech.add(words)
        waitFor { rows() == rows }
    }

    @Test
    fun startHearPartialAndFinalSentencesThenStop() {
        kit.makeVip()
        val screen = open()
        screen.mic()
        assertEquals(screen.getString(R.string.connecting), screen.text(R.id.tv_state))
        waitFor { screen.text(R.id.tv_state).startsWith("请说") }
        screen.speak("你好", listOf("你好|"))
        // The 。 closes the first sentence, which is then translated, and 早上 starts a new live row.
        screen.speak("。早上", listOf("你好。|hello。", "早上|"))
        assertEquals(1, screen.historyCount())
        screen.speak("好。", listOf("你好。|hello。", "早上好。|good morning。"))

        screen.mic()
        assertEquals(screen.getString(R.string.click_mic_to_speak), screen.text(R.id.tv_hint))
        speech.add("谢谢。")
        // After stopping, 200 ms gives about ten 20 ms reads for the queued words, which must not
        // appear.
        Thread.sleep(200)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("你好。|hello。", "早上好。|good morning。"), screen.rows())
    }

    @Test
    fun aNonVipIsSentToTheVipScreen() {
        // Without makeVip the logged-in user is not VIP, so the mic opens the VIP screen and the
        // hint stays unchanged.
        PayTool.init()
        val screen = open()
        screen.mic()
        assertEquals(VipActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
        assertEquals(screen.getString(R.string.click_mic_to_speak), screen.text(R.id.tv_hint))
    }

    @Test
    fun aLanguageChangeMidSessionKeepsTheSession() {
        kit.makeVip()
        val screen = open()
        // Automatic detection stands for Chinese here.
        screen.findViewById<View>(R.id.from_lang).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val auto = ArrayList<View>().also { ShadowDialog.getLatestDialog().window!!.decorView.findViewsWithText(it, "自动检测", View.FIND_VIEWS_WITH_TEXT) }
        auto.first().performClick()
        screen.mic()
        waitFor { screen.text(R.id.tv_state).startsWith("请说") }
        screen.speak("你好。", listOf("你好。|hello。"))
        // Automatic detection is sent as from=zh.
        assertTrue(server.received.last().contains("from=zh&to=en"))
        screen.findViewById<View>(R.id.exchange).performClick()
        screen.speak("thanks.", listOf("你好。|hello。", "thanks.|谢谢."))
        // After the swap, the next request carries the same session id with the languages
        // reversed.
        assertTrue(server.received.last().contains("session=s1&from=en&to=zh"))
        // The hint still offers pause, so recording went on through the swap.
        assertEquals(screen.getString(R.string.click_mic_to_pause), screen.text(R.id.tv_hint))
    }

    @Test
    fun afterLeavingTheScreenOneTapStartsAgain() {
        kit.makeVip()
        val screen = open()
        screen.mic()
        waitFor { screen.text(R.id.tv_state).startsWith("请说") }
        // Pausing the screen ends the session. After resume, the state offers a new start and the
        // next tap connects again.
        controller.pause().resume()
        waitFor { screen.text(R.id.tv_state) == screen.getString(R.string.click_mic_to_speak) }
        screen.mic()
        assertEquals(screen.getString(R.string.connecting), screen.text(R.id.tv_state))
    }
}
