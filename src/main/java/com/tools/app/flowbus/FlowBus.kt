package com.tools.app.flowbus

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow

/**
 * In-process event bus: an event is a key, or a key with a value.
 */
object FlowBus {
    class Event(val key: Any, val value: Any?)

    private val events = MutableSharedFlow<Event>(extraBufferCapacity = 64)
    val flow = events.asSharedFlow()

    fun post(key: Any, value: Any? = null) {
        events.tryEmit(Event(key, value))
    }
}
