package com.tools.pay

import android.app.Activity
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

@RunWith(RobolectricTestRunner::class)
class PayRulesTest {
    @Test
    fun loginThroughTheStandInSignsInANonVip() {
        val kit = PayTestKit()
        assertEquals("fail 300 H3001 登录失败，请重试", kit.login(""))
        assertEquals("ok", kit.login())
        assertTrue(PaySdk.isLoggedIn())
        assertFalse(PaySdk.isVip())
        kit.stop()
    }

    @Test
    fun pricesAreYuanWithoutTrailingZeros() {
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
            PaySdk.pay(activity, Sku(productId = "p1", payType = payType), { result = "paid" }) { code, _, msg ->
                result = "$code $msg"
            }
            waitFor { result.isNotEmpty() }
            return result
        }
        assertEquals("-1 请先安装微信", pay(0))
        assertEquals("60050 请先登录华为帐号", pay(5))
        assertEquals("80005 请先登录荣耀帐号", pay(7))
        assertEquals("-1 支付未完成", pay(3))
    }
}
