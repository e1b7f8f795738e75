/*
 * Initializes Umeng with the given key, channel and secret, then sets up the push agent. The setup
 * turns off its package listener, registers the device and installs notification-click and message
 * handlers.
 */
package com.tools.pay

import android.content.Context

import com.umeng.commonsdk.UMConfigure
import com.umeng.message.PushAgent

import api.PushListener

internal class PushInitCoroutine(
    private val context: Context,
    private val appKey: String,
    private val channel: String,
    private val secret: String,
    listener: PushListener?
) {

    fun start() {
        UMConfigure.init(
            context,
            appKey,
            channel,
            UMConfigure.DEVICE_TYPE_PHONE,
            secret
        )

        //获取消息推送代理示例
        val mPushAgent = PushAgent.getInstance(context)

        mPushAgent.setPackageListenerEnable(false)

        // register runs after the agent is obtained; its result goes to PushRegisterCallback's
        // onSuccess or onFailure.
        mPushAgent.register(PushRegisterCallback())

        mPushAgent.setNotificationClickHandler(NotificationClickHandler(null))
        mPushAgent.setMessageHandler(MessageHandler(null))
    }
}
