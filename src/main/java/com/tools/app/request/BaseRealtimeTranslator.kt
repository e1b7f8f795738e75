package com.tools.app.request

/**
 * A realtime speech translator: it records, streams what it hears to a translation service and
 * reports to its [Listener] on the main thread. Languages set while a session runs apply from the
 * next piece of speech where the translator supports it ([RealtimeTranslator] does).
 */
abstract class BaseRealtimeTranslator {

    interface Listener {
        fun onConnected()
        fun onDisconnected()

        /** Loudness of the last piece of speech in dB (0 for silence, about 90 at full scale). */
        fun onVolume(volume: Double)

        /** A partial transcript ([sentenceFinish] false) or a finished sentence with its translation. */
        fun onResult(source: String, target: String, sentenceFinish: Boolean)
        fun onStopped()
    }

    @JvmField
    protected var listener: Listener? = null

    @Volatile
    protected var from = "zh"

    @Volatile
    protected var to = "en"

    fun setListener(listener: Listener) {
        this.listener = listener
    }

    fun setLanguages(from: String, to: String) {
        this.from = from
        this.to = to
    }

    /** The running session's id ("" before the service opened one). */
    abstract fun getSessionId(): String

    /** Continues the session [id] with the languages set last. */
    abstract fun setSessionId(id: String)

    abstract fun startRecording(from: String, to: String)

    /** Ends the session, if one runs: the listener hears onStopped, then onDisconnected. */
    abstract fun stop()

    /** Stops and lets go of the listener. */
    abstract fun release()
}
