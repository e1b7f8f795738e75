package com.tools.app

import android.content.Context

/**
 * Holds the context the app's stores are opened with. It is set from attachBaseContext, before
 * Application.onCreate, and again with the Application itself.
 */
object AppBootstrap {
    lateinit var context: Context
        private set

    fun init(context: Context) {
        this.context = context.applicationContext ?: context
    }
}
