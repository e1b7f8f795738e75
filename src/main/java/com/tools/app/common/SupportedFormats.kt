package com.tools.app.common

/**
 * The document formats and languages the app supports.
 */
object SupportedFormats {
    var startTime = 0L
        private set

    fun setStartTime(time: Long) {
        startTime = time
    }

    fun load() {
    }
}
