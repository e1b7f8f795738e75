/*
 * Suspends until the lifecycle observer reports that the activity paused and then resumed, or
 * until it is destroyed or the wait is cancelled. On any failure, the shared PaySession callback
 * gets onFail with code -4 and is then cleared.
 */
package com.tools.pay.platform

import android.app.Activity
import androidx.lifecycle.LifecycleOwner
import com.tools.pay.PaySession
import kotlinx.coroutines.Job
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.jvm.internal.Ref

internal class AliCyclePaySignPage(private val activity: Activity) {

    suspend fun run() {
        val result = runCatching {
            suspendCancellableCoroutine<Job> { continuation ->
                val owner = activity as LifecycleOwner
                val resumed = Ref.BooleanRef()
                val observer = AliCycleSignObserver(resumed, owner, continuation, activity)
                owner.lifecycle.addObserver(observer)
                // Detaches the observer if the waiting coroutine is cancelled first.
                continuation.invokeOnCancellation { owner.lifecycle.removeObserver(observer) }
            }
        }
        // runCatching also catches the CancellationException from a cancelled wait, so
        // cancellation reports -4 as well.
        if (result.isFailure) {
            PaySession.callback?.onFail(-4, null)
            PaySession.callback = null
        }
    }
}
