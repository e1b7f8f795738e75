package com.tools.app.audio

import android.media.MediaPlayer

/**
 * Plays one audio file at a time. The listener of a playback hears when it stops: at its end, on
 * [stop], when another file starts, or on an error.
 */
object AudioPlayer {

    interface OnPlayStopListener {
        fun onPlayStopped()
    }

    private var player: MediaPlayer? = null
    private var listener: OnPlayStopListener? = null

    fun init() {
        if (player == null) player = MediaPlayer()
    }

    fun play(path: String, onStop: OnPlayStopListener) {
        stop()
        init()
        listener = onStop
        val mp = player ?: return
        try {
            mp.reset()
            mp.setDataSource(path)
            mp.setOnCompletionListener { stop() }
            mp.setOnErrorListener { _, _, _ -> stop(); true }
            mp.prepare()
            mp.start()
        } catch (e: Exception) {
            stop()
        }
    }

    fun stop() {
        val stopped = listener ?: return
        listener = null
        runCatching { player?.stop() }
        stopped.onPlayStopped()
    }

    fun release() {
        stop()
        player?.release()
        player = null
    }
}
