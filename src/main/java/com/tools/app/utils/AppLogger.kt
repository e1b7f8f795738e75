package com.tools.app.utils

/** The same log as [Logger]. */
object AppLogger {
    fun d(msg: String) = Logger.d(msg)

    fun debug(msg: String) = Logger.d(msg)
}
