package com.tools.app.request

/** Hands out the app's one realtime translator. */
object TranslatorProvider {
    private val translator: BaseRealtimeTranslator by lazy { RealtimeTranslator() }

    fun get(): BaseRealtimeTranslator = translator
}
