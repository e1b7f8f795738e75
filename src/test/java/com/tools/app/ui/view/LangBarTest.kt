/*
 * Robolectric test of LangBar's language pickers and swap button, hosted in a bare
 * AppCompatActivity. pick opens a picker, taps a row by its text and returns every text shown in
 * that dialog. Each language change reported through the callback is kept in changes as a from and
 * to pair. This lets the test check that only the source side offers auto-detect and that a swap
 * never leaves auto or the same language on both sides.
 */
package com.tools.app.ui.view

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.tools.app.common.DataSource
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class LangBarTest {
    /**
     * Collects the TextViews depth-first, in child order.
     */
    private fun texts(view: View): List<TextView> = when (view) {
        is TextView -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** Opens the picker with [opener] and taps [name]; returns the names it offered. */
    private fun pick(opener: View, name: String): List<String> {
        opener.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // rows holds every TextView in the dialog, not only the language names.
        val rows = texts(ShadowDialog.getLatestDialog().window!!.decorView)
        // first throws if no row shows that name.
        rows.first { it.text == name }.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        return rows.map { it.text.toString() }
    }

    @Test
    fun pickBothSidesThenSwap() {
        // The language lists must be loaded before the bar can offer them.
        runBlocking { DataSource.prepare().join() }
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val bar = LangBar(activity).apply { setType(1) }
        activity.setContentView(bar)
        val changes = mutableListOf<Pair<String, String>>()
        bar.setLanguageChangeCallback(object : LangBar.LanguageChangeCallback {
            override fun onLanguageChanged(from: String, to: String) {
                changes += from to to
            }
        })
        val views = bar.getViewBinding()

        // The target picker has no auto-detect entry.
        assertFalse(pick(views.toLangText, "日语").contains("自动检测"))
        assertTrue(pick(views.fromArrow, "英语").contains("自动检测"))
        // Picking the target first reports auto as the source; picking the source then reports en.
        assertEquals(listOf("auto" to "jp", "en" to "jp"), changes)
        assertEquals("英语", views.fromLangText.text)

        views.exchangeButton.performClick()
        // A swap of en to jp gives jp to en.
        assertEquals("jp" to "en", bar.fromLang to bar.toLang)
        pick(views.fromLangText, "自动检测")
        views.exchangeButton.performClick()
        // "auto" can't be a target: swapping it away gives zh as the target.
        assertEquals("en" to "zh", changes.last())
        assertEquals("中文", views.toLangText.text)
        pick(views.fromLangText, "自动检测")
        views.exchangeButton.performClick()
        // With zh as the target, the swap takes en as the target, never zh to zh.
        assertEquals("zh" to "en", changes.last())
    }
}
