package com.tools.app.common

import android.os.Handler
import android.os.Looper
import android.speech.tts.TextToSpeech
import android.speech.tts.UtteranceProgressListener
import com.dorbevel.great.translator.App
import com.tools.app.db.Translate
import com.tools.app.db.Translate7
import java.util.Locale

/**
 * Speaks one text at a time with the platform text-to-speech engine. A new text stops the one
 * being spoken (its onStop runs). Texts asked for before the engine is ready wait for it.
 */
private object Speaker : UtteranceProgressListener(), TextToSpeech.OnInitListener {
    private val main = Handler(Looper.getMainLooper())
    private var tts: TextToSpeech? = null
    private var owner: App? = null
    private var ready = false
    private var waiting: (() -> Unit)? = null
    private val callbacks = mutableMapOf<String, Pair<() -> Unit, () -> Unit>>()
    private var count = 0

    // Baidu-style codes of the language lists that differ from the locale's language tag.
    private val tags = mapOf("jp" to "ja", "kor" to "ko", "fra" to "fr", "spa" to "es", "cht" to "zh-TW", "ara" to "ar", "vie" to "vi")

    fun speak(text: String, lang: String, onStart: () -> Unit, onStop: () -> Unit) {
        // The engine belongs to the running application; a new one (as in each test) gets its own.
        val engine = tts?.takeIf { owner === App.instance } ?: TextToSpeech(App.instance, this).also {
            it.setOnUtteranceProgressListener(this)
            tts = it
            owner = App.instance
            ready = false
        }
        callbacks.keys.toList().forEach { finish(it) }
        val id = "speak${++count}"
        callbacks[id] = onStart to onStop
        val run = {
            engine.language = Locale.forLanguageTag(tags[lang] ?: lang)
            if (engine.speak(text, TextToSpeech.QUEUE_FLUSH, null, id) != TextToSpeech.SUCCESS) finish(id)
        }
        if (ready) run() else waiting = run
    }

    override fun onInit(status: Int) {
        ready = status == TextToSpeech.SUCCESS
        if (ready) waiting?.invoke() else {
            // The engine is dropped, so the next text tries a new one.
            callbacks.keys.toList().forEach { finish(it) }
            tts = null
        }
        waiting = null
    }

    override fun onStart(utteranceId: String) {
        main.post { callbacks[utteranceId]?.first?.invoke() }
    }

    override fun onDone(utteranceId: String) {
        main.post { finish(utteranceId) }
    }

    @Deprecated("Deprecated in Java")
    override fun onError(utteranceId: String) {
        main.post { finish(utteranceId) }
    }

    private fun finish(id: String) {
        callbacks.remove(id)?.second?.invoke()
    }
}

/** A record can be spoken when it has a translation in one of the voice languages. */
fun canSpeak(translate: Translate) = translate.target.isNotBlank() && DataSource.getVoices().any { it.code == translate.toLang }

val Translate.isSpeakable get() = canSpeak(this)

/** Speaks the record's translation; [onStart] runs when the voice starts, [onStop] when it ends or is stopped. */
fun speak(translate: Translate, onStart: () -> Unit, onStop: () -> Unit) =
    Speaker.speak(translate.target, translate.toLang, onStart, onStop)

fun Translate.playSpeak(onStart: () -> Unit, onStop: () -> Unit) = speak(this, onStart, onStop)

fun speakTranslate(translate: Translate) = speak(translate, {}, {})

/** Speaks [text] of the phrase in the phrase's target language. */
fun Translate7.speak(text: String, onStart: () -> Unit, onStop: () -> Unit) = Speaker.speak(text, toLang, onStart, onStop)

fun playSpeech(translate: Translate7, text: String, onPlayStart: () -> Unit, onPlayStop: () -> Unit) =
    translate.speak(text, onPlayStart, onPlayStop)
