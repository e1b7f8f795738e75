package com.tools.pay

import account.AuthStore
import api.LoginListener
import com.tools.pay.net.Request
import com.tools.pay.server.PayServer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import paymodel.UserInfo

@RunWith(RobolectricTestRunner::class)
class PayLoginTest {
    private val server = PayServer()

    @Before
    fun start() {
        Request.serverUrl = server.start().baseUrl
    }

    @After
    fun stop() = server.stop()

    private fun login(code: String): String {
        var result = ""
        runBlocking {
            PayAuth.login(UserManager.LOGIN_WECHAT, code, UserManager.loginExtra(), object : LoginListener {
                override fun onSuccess(user: UserInfo?) {
                    result = "ok vip=${user?.vip}"
                }

                override fun onFail(code: Int, errorCode: String, msg: String) {
                    result = "fail $code $errorCode $msg"
                }
            })
        }
        return result
    }

    @Test
    fun loginSignsInANonVipUntilTheTestMakesItVip() {
        assertEquals("fail 300 H3001 登录失败，请重试", login(""))
        assertFalse(PaySdk.isLoggedIn())
        assertEquals("ok vip=false", login("wx-code"))
        assertTrue(PaySdk.isLoggedIn())
        assertFalse(PaySdk.isVip())
        server.makeVip(AuthStore.getToken(PaySdk.context)!!)
        runBlocking { PaySdk.refresh() }
        assertTrue(PaySdk.isVip())
    }
}
