package com.tools.app

/**
 * Event keys posted on FlowBus.
 */
object AppEvents {
    /** The report SDK finished its start-up. */
    const val READY = "app_ready"
}
