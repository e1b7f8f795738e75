package com.dorbevel.great.translator

import paymodel.UserInfo

/**
 * Told by the pay SDK when a login finishes.
 */
interface LoginCallback {
    fun onLogin(isSuccess: Boolean, user: UserInfo?)
}
