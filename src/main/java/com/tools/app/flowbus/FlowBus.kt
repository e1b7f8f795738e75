package com.tools.app.flowbus

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.onSubscription
import kotlinx.coroutines.launch
import java.util.concurrent.ConcurrentHashMap

/**
 * In-process event bus: an event is a key, or a key with a value. Observers live as long as their
 * LifecycleOwner; a sticky observer also gets the last event posted before it started.
 */
object FlowBus {
    class Event(val key: Any, val value: Any?)

    private val events = MutableSharedFlow<Event>(extraBufferCapacity = 64)
    private val last = ConcurrentHashMap<Any, Event>()

    fun post(key: Any, value: Any? = null) {
        val event = Event(key, value)
        last[key] = event
        events.tryEmit(event)
    }

    /** [block] gets the event's value, or its key when it has none. */
    @Suppress("UNCHECKED_CAST")
    fun <T> observe(owner: LifecycleOwner, key: Any, isSticky: Boolean = false, block: (T) -> Unit) {
        owner.lifecycleScope.launch {
            events.onSubscription { if (isSticky) last[key]?.let { emit(it) } }
                .filter { it.key == key }
                .collect { block((it.value ?: it.key) as T) }
        }
    }

    fun subscribe(owner: LifecycleOwner, key: Any, block: () -> Unit) = observe<Any>(owner, key) { block() }
}

fun <T> observeEvent(owner: LifecycleOwner, key: Any, block: (T) -> Unit) = FlowBus.observe(owner, key, false, block)

fun LifecycleOwner.observeEvent(key: Any, sticky: Boolean = false, block: (Any) -> Unit) =
    FlowBus.observe(this, key, sticky, block)
