package com.tools.app.common

import com.tools.pay.PaySdk
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import paymodel.UserInfo

/**
 * The signed-in user's state as the screens see it.
 */
object Data {
    private val _userState = MutableStateFlow(UserInfo())
    val userState: StateFlow<UserInfo> = _userState

    fun refreshUser() {
        _userState.value = PaySdk.user ?: UserInfo()
    }
}
