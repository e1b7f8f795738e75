/*
 * Robolectric tests of PaySdk rules: signing in through PayTestKit, price formatting, the channel
 * that each pay type reaches, and the manifest routing for WeChat's answers. Each pay call waits
 * with waitFor until one of its callbacks fills result.
 */
package com.tools.pay

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.Signature
import com.tools.pay.platform.RealWXEntryActivity
import com.tools.app.common.renewPrice
import com.tools.app.common.salePrice
import com.tools.app.common.trialPrice
import model.Sku
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PayRulesTest {
    @Test
    fun loginThroughTheStandInSignsInANonVip() {
        val kit = PayTestKit()
        // An empty code is refused, and the result carries the code, error code and message.
        assertEquals("fail 300 H3001 登录失败，请重试", kit.login(""))
        assertEquals("ok", kit.login())
        assertTrue(PaySdk.isLoggedIn())
        assertFalse(PaySdk.isVip())
        kit.stop()
    }

    @Test
    fun pricesAreYuanWithoutTrailingZeros() {
        // Prices are in hundredths: 1990 / 100 = 19.90, shown as 19.9. Likewise 2800 gives 28 and
        // 100 gives 1.
        val sku = Sku(price = 1990, renewPrice = 2800, trialPrice = 100)
        assertEquals("19.9", salePrice(sku).toString())
        assertEquals("28", renewPrice(sku).toString())
        assertEquals("1", trialPrice(sku).toString())
    }

    @Test
    fun eachPayTypeGoesToItsChannelWhichAnswersUnpaid() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        fun pay(payType: Int): String {
            var result = ""
            PaySdk.pay(activity, Sku(productId = "wx_month", payType = payType), { result = "paid" }) { code, _, msg ->
                result = "$code $msg"
            }
            // The callbacks can come on other threads, so the main looper is run until one of them
            // sets result.
            waitFor { result.isNotEmpty() }
            return result
        }
        // Pay types 0, 5, 7 and 3 each get their own channel's error code and message.
        assertEquals("-1 请先安装微信", pay(0))
        assertEquals("60050 请先登录华为帐号", pay(5))
        assertEquals("80005 请先登录荣耀帐号", pay(7))
        assertEquals("-1 支付未完成", pay(3))
        // WeChat installed, but it refuses the request (its signature can't be checked here): the
        // order fails at once instead of waiting for an answer that never comes.
        shadowOf(activity.packageManager).installPackage(PackageInfo().apply { packageName = "com.tencent.mm"; signatures = arrayOf(Signature("00")) })
        val kit = PayTestKit()
        kit.login()
        assertEquals("-1 支付未完成", pay(0))
        // The failed order clears the stored pay callback.
        assertEquals(null, WxState.payCallback)
        kit.stop()
    }

    @Test
    fun weChatAnswersReachTheEntryActivity() {
        val pm = PaySdk.context.packageManager
        for (name in listOf("WXEntryActivity", "WXPayEntryActivity")) {
            // Both names resolve to activity aliases whose target is RealWXEntryActivity.
            val found = pm.resolveActivity(Intent().setClassName(PaySdk.context, "com.dorbevel.great.translator.wxapi.$name"), 0)
            assertEquals(RealWXEntryActivity::class.java.name, found!!.activityInfo.targetActivity)
        }
    }
}
