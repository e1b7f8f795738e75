/*
 * Umeng message handler subclass holding an optional PushListener, without overrides.
 */
package com.tools.pay

import com.umeng.message.UmengMessageHandler

import api.PushListener

internal class MessageHandler(
    private val listener: PushListener?
) : UmengMessageHandler() {

}
