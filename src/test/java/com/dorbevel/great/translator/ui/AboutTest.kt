/*
 * Tests the About screen: the debug entry turns debug mode on at the fourth tap and shows a
 * welcome toast, and finding an account for a logged-in non-VIP user ends in a not-found toast.
 */
package com.dorbevel.great.translator.ui

import android.view.View
import com.dorbevel.great.translator.R
import com.tools.app.common.DebugSettings
import com.tools.pay.PayTestKit
import com.tools.pay.waitFor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AboutTest {
    private val kit = PayTestKit()
    private val about = Robolectric.buildActivity(About::class.java).setup().get()

    @After
    fun stop() = kit.stop()

    @Test
    fun fourQuickTapsTurnOnDebugMode() {
        val entry = about.findViewById<View>(R.id.debug_entry)
        // Three taps are not enough, and the fourth switches the mode.
        repeat(3) { entry.performClick() }
        assertFalse(DebugSettings.debugMode)
        entry.performClick()
        assertTrue(DebugSettings.debugMode)
        assertEquals("欢迎使用Great Translator", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun findAccountSaysNotFoundWithoutAVipAccount() {
        kit.login()
        about.findViewById<View>(R.id.find_account).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.dialog_positive).performClick()
        // The lookup answers asynchronously, so the test waits for any toast before reading its
        // text.
        waitFor { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("未找到会员帐号", ShadowToast.getTextOfLatestToast())
    }
}
