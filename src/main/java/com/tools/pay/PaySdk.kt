package com.tools.pay

import android.app.Application
import android.content.Context
import com.dorbevel.great.translator.LoginCallback
import payconfig.PayConfig
import paymodel.UserInfo

/**
 * Entry point of the pay and account SDK.
 */
object PaySdk {
    lateinit var context: Context
        private set
    lateinit var config: PayConfig
        private set
    private var loginCallback: LoginCallback? = null

    /** The signed-in user, null when nobody is signed in. */
    var user: UserInfo? = null
        private set

    fun init(app: Application, config: PayConfig, callback: LoginCallback) {
        context = app
        this.config = config
        loginCallback = callback
    }

    fun isVip(): Boolean = user?.vip == true
}
