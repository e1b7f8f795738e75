/*
 * Drives the app's first start: the splash's consent dialog, then the accepted path through
 * MainActivity, the VIP screen and the permission request, and the declined path that leaves. The
 * translation server and the pay kit live as long as the test object and are stopped after each
 * test. shot() idles the main looper before drawing, so it also flushes pending work before the
 * next check.
 */
package com.dorbevel.great.translator

import android.content.DialogInterface
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.Window
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.dorbevel.great.translator.ui.Splash
import com.tools.app.common.isAgreed
import com.tools.app.request.BaiduTranslator
import com.tools.app.stub.TranslationServer
import com.tools.app.ui.MainActivity
import com.tools.app.ui.VipActivity
import com.tools.pay.PayTestKit
import com.tools.pay.waitFor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import java.io.File

/**
 * The start command (README "Start"): the app from its launcher, with the translation and pay
 * stand-ins up, through the consent and the VIP screen to the home; each screen is written to
 * target/start/ as a PNG.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
class StartTest {
    private val pay = PayTestKit()
    /**
     * The server starts while the test object is built, before any activity exists, so the first
     * translate request already goes to its address.
     */
    private val translation = TranslationServer().also { BaiduTranslator.baseUrl = it.start() }

    @After
    fun stop() {
        pay.stop()
        translation.stop()
        // Resets the address so no later test reaches the stopped server.
        BaiduTranslator.baseUrl = ""
    }

    @Test
    fun fromTheLauncherThroughConsentAndTheVipScreenToTheHome() {
        val splash = Robolectric.buildActivity(Splash::class.java).setup().get()
        // Setup runs the splash through resume, which shows the consent as the latest dialog.
        val consent = ShadowDialog.getLatestDialog() as AlertDialog
        shot("1-consent", splash.window, consent.window!!)
        consent.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Runs the work the click posted to the main looper before the state is checked.
        idle()
        assertTrue(isAgreed() && splash.isFinishing)

        // MainActivity is built from the intent the splash started, so it gets the same extras.
        val main = Robolectric.buildActivity(MainActivity::class.java, shadowOf(splash).nextStartedActivity).setup()
        // Nobody is VIP at the stand-in: the VIP screen comes first, the permissions after it.
        val vipIntent = shadowOf(main.get()).nextStartedActivity
        assertEquals(VipActivity::class.java.name, vipIntent.component!!.className)
        // Pause and stop act as MainActivity going behind the VIP screen; restart and resume below
        // bring it back.
        main.pause().stop()
        val vip = Robolectric.buildActivity(VipActivity::class.java, vipIntent).setup().get()
        // The list is filled asynchronously, so the screen is captured only once it has items.
        waitFor { vip.findViewById<RecyclerView>(R.id.recycler_view).adapter!!.itemCount > 0 }
        shot("2-vip", vip.window)
        // No permission has been asked for while the VIP screen is up.
        assertNull(shadowOf(main.get()).lastRequestedPermission)
        vip.findViewById<View>(R.id.back).performClick()
        assertTrue(vip.isFinishing)

        main.restart().resume()
        val asked = shadowOf(main.get()).lastRequestedPermission
        // Answers the recorded request with every permission denied, and the home must still come
        // up.
        main.get().onRequestPermissionsResult(
            asked.requestCode, asked.requestedPermissions, IntArray(asked.requestedPermissions.size) { PackageManager.PERMISSION_DENIED }
        )
        shot("3-home", main.get().window)
        assertTrue(main.get().findViewById<View>(R.id.lang_bar).isShown)
    }

    @Test
    fun decliningTheConsentLeavesTheApp() {
        val splash = Robolectric.buildActivity(Splash::class.java).setup().get()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        idle()
        assertTrue(splash.isFinishing)
        assertNull(shadowOf(splash).nextStartedActivity)
        assertFalse(isAgreed())
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Draws the windows, the later ones centred over the first, into target/start/[name].png. */
    private fun shot(name: String, vararg windows: Window) {
        idle()
        val base = windows[0].decorView
        // The bitmap takes the first window's size, which at w360dp-h640dp-xxhdpi is 1080 by 1920
        // pixels.
        val bitmap = Bitmap.createBitmap(base.width, base.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        for (window in windows) {
            val view = window.decorView
            // Robolectric leaves the window invisible, which hides image drawables.
            ReflectionHelpers.callInstanceMethod<Any>(view.parent, "dispatchAppVisibility", ClassParameter.from(Boolean::class.javaPrimitiveType, true))
            idle()
            canvas.save()
            // Centres each later window: a 960-pixel-wide dialog over a 1080-pixel base is shifted
            // by (1080 − 960) / 2 = 60 pixels.
            canvas.translate((base.width - view.width) / 2f, (base.height - view.height) / 2f)
            view.draw(canvas)
            canvas.restore()
        }
        File("target/start").mkdirs()
        // PNG is lossless, so the quality argument of 100 does not change the output.
        File("target/start/$name.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
