/*
 * Tests DocTranslateResult and the two record screens, DocRecord and DocRecordActivity. Every
 * DocTranslation points at files in the cache dir, so no server is used. result opens the result
 * screen with a record under "param_item", and its content view is the fragment tagged "fragment".
 * The tests cover switching between source and translation, downloading, confirming before
 * leaving, and drawing a PDF page by page under shadow renderers. They also check deleting in edit
 * mode and then opening in both record screens, which share the same steps in deleteOneAndOpen.
 */
package com.tools.app.ui

import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.webkit.WebView
import androidx.recyclerview.widget.RecyclerView
import com.dorbevel.great.translator.R
import com.dorbevel.great.translator.ui.DocRecord
import com.dorbevel.great.translator.z.activity.DocTranslateResult
import com.tools.app.common.FileUtils
import com.tools.app.db.AppDatabase
import com.tools.app.db.DocTranslation
import com.tools.pay.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

/** The result screen and the two record screens. */
@RunWith(RobolectricTestRunner::class)
class DocRecordsTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * The DAO comes from the shared AppDatabase.instance, so rows inserted in a test stay visible
     * to every screen that test builds.
     */
    private val dao = AppDatabase.instance.docTranslationDao()

    /** A record of [name] whose source and translation are local files. */
    private fun record(name: String) = DocTranslation().apply {
        title = name
        format = "txt"
        srcPath = Uri.fromFile(File(context.cacheDir, name).apply { writeText("hello") }).toString()
        dstUrl = Uri.fromFile(File(context.cacheDir, "zh-$name").apply { writeText("你好") }).toString()
    }

    private fun click(activity: android.app.Activity, id: Int) = activity.findViewById<View>(id).performClick()

    /** Lets the lists lay out their rows again. */
    private fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))

    private fun confirm() = ShadowDialog.getLatestDialog().findViewById<View>(R.id.dialog_positive).performClick()

    private fun result(item: DocTranslation) = Robolectric.buildActivity(DocTranslateResult::class.java,
        Intent(context, DocTranslateResult::class.java).putExtra("param_item", item)).setup().get()

    private fun fragmentView(activity: DocTranslateResult) = activity.supportFragmentManager.findFragmentByTag("fragment")!!.view

    @Test
    fun theResultTogglesSourceAndTranslationDownloadsAndAsksBeforeLeaving() {
        val item = record("a.txt")
        val activity = result(item)
        val web = shadowOf(fragmentView(activity) as WebView)
        // The WebView shows the source first; the translation button switches it to dstUrl and
        // marks itself selected.
        assertEquals(item.srcPath, web.lastLoadedUrl)
        click(activity, R.id.translation_button)
        assertEquals(item.dstUrl, web.lastLoadedUrl)
        assertTrue(activity.findViewById<View>(R.id.translation_button).isSelected)
        click(activity, R.id.download_button)
        waitFor { ShadowToast.getTextOfLatestToast() != null }
        // The downloaded copy is named after the record's title and holds the translation's
        // content.
        assertEquals("你好", File(FileUtils.getDownloadDir(), "a.txt").readText())
        activity.onBackPressed()
        // The first back only opens a confirmation; confirming finishes the screen and starts
        // MainActivity.
        assertFalse(activity.isFinishing)
        confirm()
        assertTrue(activity.isFinishing)
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    @Config(shadows = [ShadowPdfRenderer::class, ShadowPdfPage::class])
    fun aPdfIsShownPageByPage() {
        // A header and two identical page entries, each 200 by 100. With ShadowPdfRenderer and
        // ShadowPdfPage in place, the test expects two page images whose height is half their
        // width.
        val pdf = File(context.cacheDir, "b.pdf").apply { writeText("%PDF-1.4\n" + "<< /Type /Page /MediaBox [0 0 200 100] >>\n".repeat(2)) }
        val activity = result(DocTranslation().apply {
            format = "pdf"
            srcPath = Uri.fromFile(pdf).toString()
            dstUrl = srcPath
        })
        val pages = (fragmentView(activity) as ViewGroup).getChildAt(0) as ViewGroup
        waitFor { pages.childCount == 2 }
        val page = ((pages.getChildAt(0) as ImageView).drawable as BitmapDrawable).bitmap
        assertEquals(page.width / 2, page.height)
    }

    /** Selects the first record in edit mode, deletes it, then opens the one left. */
    private fun deleteOneAndOpen(activity: android.app.Activity, edit: Int, delete: Int) {
        val list = activity.findViewById<RecyclerView>(R.id.recycler_view)
        // Two records give three adapter items, so child 1 is taken as the first record row. a.txt
        // is newer, lists first, and is the one deleted, leaving b.txt.
        waitFor { list.adapter!!.itemCount == 3 }
        click(activity, edit)
        settle()
        list.getChildAt(1).performClick()
        click(activity, delete)
        confirm()
        assertEquals(listOf("b.txt"), dao.all().map { it.title })
        waitFor { list.adapter!!.itemCount == 2 }
        // Edit is clicked again before the row click, and this time the click opens
        // DocTranslateResult.
        click(activity, edit)
        settle()
        list.getChildAt(1).performClick()
        assertEquals(DocTranslateResult::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun bothRecordScreensListDeleteAndOpen() {
        dao.insert(record("b.txt"))
        // createdAt += 1 makes a.txt newer than b.txt, which sets the row order deleteOneAndOpen
        // relies on.
        dao.insert(record("a.txt").apply { createdAt += 1 })
        deleteOneAndOpen(Robolectric.buildActivity(DocRecord::class.java).setup().get(), R.id.edit_button, R.id.delete_selected_button)
        // b.txt remains from the first pass, so re-inserting a newer a.txt gives the second screen
        // the same two records.
        dao.insert(record("a.txt").apply { createdAt += 1 })
        deleteOneAndOpen(Robolectric.buildActivity(DocRecordActivity::class.java).setup().get(), R.id.right_text, R.id.delete_selected)
    }
}
