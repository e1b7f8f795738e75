/*
 * Robolectric tests of VipActivity against the PayServer started by PayTestKit. They cover the
 * plans listed for each pay channel and phone maker, orders that fail, and a callback that must
 * survive the screen being recreated. Each test signs in first. The payFor helper taps a plan,
 * accepts the terms dialog and returns the message shown. The kit is stopped after each test.
 */
package com.tools.app.ui

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorbevel.great.translator.R
import com.tools.pay.PaySdk
import com.tools.pay.PayTestKit
import com.tools.pay.waitFor
import dialog.MessageDialog
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class VipActivityTest {
    private val kit = PayTestKit()

    @After
    fun stop() = kit.stop()

    @Test
    fun showsTheStandInPlansPerChannelAndAnUnpaidOrderFails() {
        kit.login()
        val vip = Robolectric.buildActivity(VipActivity::class.java).setup().get()
        val list = vip.findViewById<RecyclerView>(R.id.recycler_view)
        fun text(id: Int) = vip.findViewById<TextView>(id).text.toString()
        // Plans load in the background, so the list is empty at first.
        waitFor { list.adapter!!.itemCount > 0 }
        // Alipay first: four plans, the default one has a 3-day trial.
        assertEquals(4, list.adapter!!.itemCount)
        assertEquals("立即体验", text(R.id.pay_button))
        assertEquals("3天¥1，然后¥28/月", text(R.id.price_text))
        // Switching channel replaces the list with 3 plans and shows the yearly price.
        vip.findViewById<View>(R.id.wechat).performClick()
        assertEquals(3, list.adapter!!.itemCount)
        assertEquals("¥168/年", text(R.id.price_text))

        vip.findViewById<View>(R.id.alipay).performClick()
        // The PayTask in this code base answers every order with resultStatus 4000 and this memo.
        assertEquals("订单支付失败", payFor(list, 1))
        // The pay button below the list pays for the selected plan too.
        val failed = ShadowDialog.getLatestDialog()
        vip.findViewById<View>(R.id.pay_button).performClick()
        waitFor { ShadowDialog.getLatestDialog().let { it is MessageDialog && it !== failed } }
        // No order was paid, so the account is still not VIP.
        assertFalse(PaySdk.isVip())
    }

    @Test
    fun aFoundVipAccountRunsTheCallersCallbackAfterTheScreenWasRecreated() {
        kit.login()
        kit.makeVip()
        var called = false
        val app = RuntimeEnvironment.getApplication()
        // start only issues the intent and registers the callback; the activity is built on the
        // next line from that intent.
        VipActivity.start(app, "home") { called = true }
        // recreate() destroys the first instance and builds a new one, so the callback has to
        // reach the rebuilt screen.
        val vip = Robolectric.buildActivity(VipActivity::class.java, shadowOf(app).nextStartedActivity).setup().recreate().get()
        vip.findViewById<View>(R.id.account).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.dialog_positive).performClick()
        // The server already marks the account VIP, so confirming the account dialog should run
        // the callback.
        waitFor { called }
    }

    /** Taps the plan at [position], agrees to the terms (not yet agreed to) and reads the failure shown. */
    private fun payFor(list: RecyclerView, position: Int): String {
        // The row may not be bound yet right after the list fills.
        waitFor { list.findViewHolderForAdapterPosition(position) != null }
        list.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<View>(R.id.plan_button).performClick()
        // The first plan tap shows the terms dialog, and its positive button agrees to the terms.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.dialog_positive).performClick()
        waitFor { ShadowDialog.getLatestDialog() is MessageDialog }
        return ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.dialog_message).text.toString()
    }

    @Test
    fun huaweiAndHonorPhonesListTheirStorePlansAndTheStoreAnswersNotSignedIn() {
        kit.login()
        lateinit var list: RecyclerView
        for (maker in listOf("HUAWEI", "HONOR")) {
            // Build.MANUFACTURER is changed before each screen is built, and each maker gets 2
            // plans.
            ShadowBuild.setManufacturer(maker)
            list = Robolectric.buildActivity(VipActivity::class.java).setup().get().findViewById(R.id.recycler_view)
            waitFor { list.adapter!!.itemCount > 0 }
            assertEquals(2, list.adapter!!.itemCount)
        }
        // An Honor plan goes to Honor's store, which answers that no HONOR ID is signed in.
        assertEquals("请先登录荣耀帐号", payFor(list, 0))
        assertFalse(PaySdk.isVip())
    }
}
