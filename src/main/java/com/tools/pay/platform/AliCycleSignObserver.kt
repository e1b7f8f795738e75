/*
 * Watches the activity lifecycle for one round trip away from the screen. ON_PAUSE sets the shared
 * resumed flag, and the next ON_RESUME detaches the observer and resumes the waiting coroutine
 * with a Job that runs aliCycleSignBlock in the activity's lifecycleScope. ON_DESTROY detaches the
 * observer and fails the wait with LifecycleDestroyedException.
 */
package com.tools.pay.platform

import android.app.Activity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleDestroyedException
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlin.coroutines.resumeWithException
import kotlin.jvm.internal.Ref

internal class AliCycleSignObserver(
    private val resumed: Ref.BooleanRef,
    private val owner: LifecycleOwner,
    private val continuation: CancellableContinuation<Job>,
    private val activity: Activity
) : LifecycleEventObserver {

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_PAUSE -> {
                resumed.element = true
            }

            Lifecycle.Event.ON_RESUME -> {
                // addObserver replays events up to the current state, so an ON_RESUME that arrives
                // before any ON_PAUSE is ignored.
                if (!resumed.element) {
                    return
                }
                owner.lifecycle.removeObserver(this)
                // Skips resuming once the coroutine has been cancelled or already resumed.
                if (!continuation.isActive) {
                    return
                }
                // runCatching hands any failure to launch the block to the waiting caller as an
                // exception.
                continuation.resumeWith(runCatching {
                    (activity as LifecycleOwner).lifecycleScope.launch {
                        aliCycleSignBlock()
                    }
                })
            }

            Lifecycle.Event.ON_DESTROY -> {
                owner.lifecycle.removeObserver(this)
                if (!continuation.isActive) {
                    return
                }
                // AliCyclePaySignPage sees this as a failure and reports -4.
                continuation.resumeWithException(LifecycleDestroyedException())
            }

            else -> Unit
        }
    }
}
