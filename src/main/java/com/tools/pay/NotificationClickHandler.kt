/*
 * Umeng notification-click handler subclass constructed with an optional PushListener.
 */
package com.tools.pay

import com.umeng.message.UmengNotificationClickHandler

import api.PushListener

internal class NotificationClickHandler(
    private val listener: PushListener?
) : UmengNotificationClickHandler()
