package com.tools.pay.utils

/**
 * Pay helpers set up after the SDK.
 */
object PayTool {
    var initialized = false
        private set

    fun init() {
        initialized = true
    }
}
