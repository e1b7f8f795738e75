/*
 * Tests the VIP gates on a plain activity. For a non-VIP, checkPayment opens the VIP screen and
 * runs its block only after an account is found. For a VIP, checkVip runs the block at once and
 * starts nothing.
 */
package com.tools.app.common

import android.app.Activity
import android.view.View
import com.dorbevel.great.translator.R
import com.tools.app.ui.VipActivity
import com.tools.pay.PayTestKit
import com.tools.pay.waitFor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class GatesTest {
    private val kit = PayTestKit()
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    @After
    fun stop() = kit.stop()

    @Test
    fun aNonVipIsSentToTheVipScreenWhereAFoundAccountRunsTheBlock() {
        kit.login()
        // The pay server marks the user VIP without the app refreshing, so the app still sees a
        // non-VIP until the account lookup.
        kit.makeVip(refresh = false)
        var paid: Boolean? = null
        activity.checkPayment("doc") { paid = it }
        // The block has not run yet; it waits for the VIP screen's outcome.
        assertNull(paid)
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(VipActivity::class.java.name, intent.component!!.className)
        val vip = Robolectric.buildActivity(VipActivity::class.java, intent).setup().get()
        vip.findViewById<View>(R.id.account).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.dialog_positive).performClick()
        waitFor { paid != null }
        // A found VIP account runs the block with true and closes the VIP screen.
        assertEquals(true, paid)
        assertTrue(vip.isFinishing)
    }

    @Test
    fun aVipRunsTheBlockAtOnce() {
        kit.login()
        kit.makeVip()
        var ran = false
        activity.checkVip { ran = true }
        assertTrue(ran)
        assertNull(shadowOf(activity).nextStartedActivity)
    }
}
