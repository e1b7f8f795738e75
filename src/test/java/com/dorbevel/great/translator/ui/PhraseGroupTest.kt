/*
 * Exercises the phrase book. The folder list and a folder's phrases are both shown by the
 * PhraseGroup activity, told apart by the intent it was started with. The tests play a phrase
 * through text-to-speech, practise a folder's four words and then only the forgotten ones, and
 * create, rename and open a favourite folder. Each launch and click is followed by idling the main
 * looper, so posted work is done before the check.
 */
package com.dorbevel.great.translator.ui

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.speech.tts.TextToSpeech
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorbevel.great.translator.z.activity.PracticeV7
import com.`fun`.report.sdk.FunReportSdk
import com.tools.app.R
import com.tools.app.common.extraPhraseGroup
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowTextToSpeech
import com.tools.app.db.PhraseGroup as Folder

@RunWith(RobolectricTestRunner::class)
class PhraseGroupTest {

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Launched without an intent, the activity shows the folder list; launched with the intent a
     * folder row started, it shows that folder.
     */
    private fun <T : Activity> launch(type: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(type, intent).setup().get().also { idle() }

    private fun next(from: Activity): Intent = shadowOf(from).nextStartedActivity

    private fun groups() = launch(PhraseGroup::class.java)

    private fun rows(activity: Activity) = activity.findViewById<ListView>(R.id.list)

    private fun click(activity: Activity, id: Int) = activity.findViewById<View>(id).performClick().also { idle() }

    @Test
    fun openGroupAndSpeakPhrase() {
        val list = groups()
        rows(list).performItemClick(null, 0, 0)
        val group = launch(PhraseGroup::class.java, next(list))
        val recycler = group.findViewById<RecyclerView>(R.id.recycler_view)
        // The list is measured and laid out by hand, so that its first view holder exists for
        // findViewHolderForAdapterPosition.
        recycler.measure(0, 0); recycler.layout(0, 0, 1000, 2000)
        val row = recycler.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("你好", row.findViewById<TextView>(R.id.source_text).text)
        row.findViewById<View>(R.id.play_view).performClick()
        idle()
        val tts = ShadowTextToSpeech.getLastTextToSpeechInstance()
        // Speech happens only after the engine reports a successful init, which the test fires
        // itself.
        shadowOf(tts).onInitListener.onInit(TextToSpeech.SUCCESS)
        idle()
        assertEquals("Hello", shadowOf(tts).lastSpokenText)
        assertEquals("text_dia_play", FunReportSdk.getInstance().events.last().name)
    }

    /**
     * Showing the answer before moving on counts the word as forgotten; moving on at once counts
     * it as known.
     */
    private fun answer(practice: Activity, forgot: Boolean) {
        if (forgot) click(practice, R.id.show_answer_button)
        click(practice, R.id.next_button)
    }

    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    @Test
    fun practiseGroupThenForgottenWords() {
        val list = groups()
        // The second folder holds the four practice words.
        rows(list).performItemClick(null, 1, 1)
        val group = launch(PhraseGroup::class.java, next(list))
        click(group, R.id.right_text)
        // Turned while practising: the words stay.
        val practice = Robolectric.buildActivity(PracticeV7::class.java, next(group)).setup().recreate().get().also { idle() }
        assertEquals("火车站在哪里？", text(practice, R.id.meaning_text))
        assertEquals("/4", text(practice, R.id.total_text))
        click(practice, R.id.show_answer_button)
        assertEquals("Where is the train station?", text(practice, R.id.target))
        click(practice, R.id.next)
        answer(practice, false)
        click(practice, R.id.show_answer_button)
        answer(practice, true)
        answer(practice, false)
        // First word forgotten (answer shown), second known, third forgotten, fourth known: 2 of 4
        // right, so 50%.
        assertEquals("50%", text(practice, R.id.percent_text))
        assertEquals("2/4词", text(practice, R.id.correct_text))
        assertEquals("2/4词", text(practice, R.id.wrong_text))
        // Practising the forgotten words restarts with only those two, beginning with the first
        // one forgotten.
        click(practice, R.id.practice_forgot)
        assertEquals("/2", text(practice, R.id.total_text))
        assertEquals("火车站在哪里？", text(practice, R.id.meaning_text))
        answer(practice, false); answer(practice, false)
        assertEquals("100%", text(practice, R.id.percent_text))
        // With no forgotten words left, the button is hidden.
        assertEquals(View.GONE, practice.findViewById<View>(R.id.practice_forgot).visibility)
    }

    /**
     * Fills the name field of the newest dialog and saves. The same dialog both creates and
     * renames a folder.
     */
    private fun saveFolder(name: String) {
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.et_name).setText(name)
        dialog.findViewById<View>(R.id.btn_save).performClick()
        idle()
    }

    @Test
    fun folderCreatedRenamedAndOpened() {
        val list = groups()
        click(list, R.id.right_text)
        saveFolder("旅行收藏")
        // A new folder is appended, so it is the last row.
        val position = rows(list).adapter.count - 1
        assertEquals("旅行收藏", rows(list).adapter.getItem(position))
        // A long press on the row opens the name dialog again, and saving renames that folder in
        // place.
        rows(list).onItemLongClickListener.onItemLongClick(rows(list), null, position, 0)
        saveFolder("工作收藏")
        assertEquals("工作收藏", rows(list).adapter.getItem(position))
        // Opening a favourite folder starts Record with the folder passed as a serializable extra.
        rows(list).performItemClick(null, position, 0)
        val record = next(list)
        assertEquals(Record::class.java.name, record.component!!.className)
        assertEquals("工作收藏", (record.getSerializableExtra(extraPhraseGroup()) as Folder).name)
    }
}
