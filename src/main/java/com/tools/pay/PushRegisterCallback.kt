/*
 * Receives Umeng push registration results; both methods return without using the token or error.
 */
package com.tools.pay

import com.umeng.message.api.UPushRegisterCallback

internal class PushRegisterCallback : UPushRegisterCallback {
    override fun onSuccess(deviceToken: String?) {
    }

    override fun onFailure(errCode: String?, errMsg: String?) {

    }

}
