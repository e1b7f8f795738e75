/*
 * Tests MainActivity's home entries and the path a shared file takes to DocActivity. click
 * performs a click, runs posted work and returns the next intent started on the application
 * shadow, which records starts from every activity. The home test checks the "type" extra sent to
 * TranslateActivity and the screens behind the plus menu. The back test checks double-press exit.
 * The last test follows the file through DeepLink, Splash and MainActivity by replaying each
 * started intent.
 */
package com.tools.app.ui

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.EditText
import com.dorbevel.great.translator.R
import com.dorbevel.great.translator.ui.Chat
import com.dorbevel.great.translator.ui.DeepLink
import com.dorbevel.great.translator.ui.PhraseGroup
import com.dorbevel.great.translator.ui.Realtime
import com.dorbevel.great.translator.ui.Splash
import com.tools.app.common.DebugSettings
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val app = shadowOf(RuntimeEnvironment.getApplication())

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun click(view: View): Intent {
        view.performClick()
        idle()
        // nextStartedActivity removes the intent it returns, so each click reports only its own
        // start.
        return app.nextStartedActivity
    }

    @Test
    fun homeEntriesOpenTheirScreens() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Starts queued during setup are cleared, so the first click returns only what go started.
        app.clearNextStartedActivities()
        val go = main.findViewById<View>(R.id.go)
        val typed = click(go)
        assertEquals(TranslateActivity::class.java.name, typed.component!!.className)
        // Empty input sends type 0; with text, go sends type 3 plus the text, and the mic sends
        // type 1.
        assertEquals(0, typed.getIntExtra("type", -1))
        main.findViewById<EditText>(R.id.input).setText("你好")
        val given = click(go)
        assertEquals(3, given.getIntExtra("type", -1))
        assertEquals("你好", given.getStringExtra("text"))
        assertEquals(1, click(main.findViewById(R.id.mic)).getIntExtra("type", -1))

        val menu = mapOf(
            R.id.mi_picture to PicTranslateActivity::class.java, R.id.mi_doc to DocActivity::class.java,
            R.id.mi_chat to Chat::class.java, R.id.mi_realtime to Realtime::class.java,
            R.id.mi_phrase_group to PhraseGroup::class.java
        )
        for ((item, screen) in menu) {
            // The menu is opened again on every pass because choosing an item closes the dialog.
            main.findViewById<View>(R.id.plus).performClick()
            idle()
            val dialog = ShadowDialog.getLatestDialog()
            assertEquals(screen.name, click(dialog.findViewById(item)).component!!.className)
            assertFalse(dialog.isShowing)
        }
    }

    @Test
    fun backTwiceWithinTwoSecondsLeaves() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // No looper time passes between the two presses: the first only shows click_again_to_exit,
        // and the second finishes the activity.
        main.onBackPressed()
        assertFalse(main.isFinishing)
        assertEquals(main.getString(R.string.click_again_to_exit), ShadowToast.getTextOfLatestToast())
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }

    @Test
    fun aSharedTextFileReachesTheDocumentScreen() {
        // Privacy acceptance is set before the link arrives; the flow below runs in that state.
        DebugSettings.setPrivacyAccepted(true)
        val file = File.createTempFile("notes", ".txt").apply { writeText("hello") }
        val view = Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), "text/plain")
        val link = Robolectric.buildActivity(DeepLink::class.java, view).setup().get()
        // The copy runs off the main thread, then the file goes through Splash and the link finishes.
        waitFor { app.peekNextStartedActivity() != null && link.isFinishing }
        val toSplash = app.nextStartedActivity
        assertEquals(Splash::class.java.name, toSplash.component!!.className)
        // Splash gets a file path whose file is a copy holding the shared text.
        val copy = File(toSplash.data!!.path!!)
        assertEquals("hello", copy.readText())

        val splash = Robolectric.buildActivity(Splash::class.java, toSplash).setup().get()
        // MainActivity is built from the intent Splash started, so it carries the same file.
        val main = Robolectric.buildActivity(MainActivity::class.java, shadowOf(splash).nextStartedActivity).setup()
        app.clearNextStartedActivities()
        // Back from the VIP screen, the permissions are asked, then the file opens.
        main.pause().stop().restart().resume()
        val asked = shadowOf(main.get()).lastRequestedPermission
        // Every requested permission is granted under the same request code; only then does
        // DocActivity start.
        main.get().onRequestPermissionsResult(
            asked.requestCode, asked.requestedPermissions, IntArray(asked.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED }
        )
        idle()
        val doc = app.nextStartedActivity
        assertEquals(DocActivity::class.java.name, doc.component!!.className)
        // DocActivity receives the same copied file URI that Splash was given.
        assertEquals(toSplash.data, doc.data)
    }
}
