package com.tools.app.common

import android.content.Context
import com.dorbevel.great.translator.App

/** How far (px) a finger holding the talk button must slide away before letting go cancels the recording. */
fun voiceCancelDistance(): Float = dp(100f)

private val chatPrefs get() = App.instance.getSharedPreferences("chat", Context.MODE_PRIVATE)

/** The chat's offline mode switch, kept on the device. */
fun Data.isOfflineEnabled(): Boolean = chatPrefs.getBoolean("offline_enabled", false)

fun Data.setOfflineEnabled(enabled: Boolean) = chatPrefs.edit().putBoolean("offline_enabled", enabled).apply()
