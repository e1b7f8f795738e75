package com.tools.pay

import account.AuthStore
import android.os.Looper
import api.LoginListener
import com.tools.pay.net.Request
import com.tools.pay.server.PayServer
import kotlinx.coroutines.runBlocking
import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf
import paymodel.UserInfo

/** The pay stand-in for one test: started on a free port, with the app pointed at it. */
class PayTestKit {
    val server = PayServer().start().also { Request.serverUrl = it.baseUrl }

    /** Signs in at the stand-in through PayAuth; "ok" or "fail <code> <errorCode> <message>". */
    fun login(code: String = "test-user"): String {
        var result = ""
        runBlocking {
            PayAuth.login(UserManager.LOGIN_WECHAT, code, UserManager.loginExtra(), object : LoginListener {
                override fun onSuccess(user: UserInfo?) {
                    result = "ok"
                }

                override fun onFail(code: Int, errorCode: String, msg: String) {
                    result = "fail $code $errorCode $msg"
                }
            })
        }
        return result
    }

    /** Makes the signed-in user VIP at the stand-in; [refresh] lets the app learn it at once. */
    fun makeVip(refresh: Boolean = true) {
        server.makeVip(AuthStore.getToken(PaySdk.context)!!)
        if (refresh) runBlocking { PaySdk.refresh() }
    }

    fun stop() = server.stop()
}

/** Runs the main looper until [done] holds (the stand-ins answer on other threads), failing after [millis]. */
fun waitFor(millis: Long = 5_000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + millis
    while (System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        Thread.sleep(20)
    }
    fail("timed out")
}
