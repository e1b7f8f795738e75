package com.tools.app.common

import android.content.Context
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.tools.app.AppBootstrap
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * The start-up permissions are asked once per install: the first check answers true and records it.
 */
fun needRequestPermission(): Boolean {
    val prefs = AppBootstrap.context.getSharedPreferences("settings", Context.MODE_PRIVATE)
    if (prefs.getBoolean("start_permissions_asked", false)) return false
    prefs.edit().putBoolean("start_permissions_asked", true).apply()
    return true
}

/**
 * Waits until the owner comes back to the foreground (a resume that follows a pause), then runs
 * [block]. If the owner is destroyed first, the block never runs.
 */
suspend fun LifecycleOwner.withNextResumed(block: () -> Unit) {
    val owner = this
    suspendCancellableCoroutine<Unit> { continuation ->
        var paused = false
        val observer = object : LifecycleEventObserver {
            override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                when (event) {
                    Lifecycle.Event.ON_PAUSE -> paused = true
                    Lifecycle.Event.ON_RESUME -> if (paused) {
                        owner.lifecycle.removeObserver(this)
                        continuation.resumeWith(runCatching { block() })
                    }
                    Lifecycle.Event.ON_DESTROY -> {
                        owner.lifecycle.removeObserver(this)
                        continuation.cancel(CancellationException("destroyed"))
                    }
                    else -> Unit
                }
            }
        }
        owner.lifecycle.addObserver(observer)
        continuation.invokeOnCancellation { owner.lifecycle.removeObserver(observer) }
    }
}
