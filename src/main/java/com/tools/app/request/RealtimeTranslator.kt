package com.tools.app.request

import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import android.os.Handler
import android.os.Looper
import com.google.gson.Gson
import okhttp3.HttpUrl
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import java.io.IOException
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.math.log10

/**
 * The realtime translator. It records 16 kHz mono 16-bit PCM
 * from the microphone and streams it, 100 ms a chunk, to the translation API's `realtime` endpoint
 * ([BaiduTranslator.baseUrl]): one POST per chunk with the session id and the current languages; the
 * first POST, without a session, opens one. Each answer lists the partial and final results the chunk
 * gave. A language change mid-session goes with the next chunk.
 */
class RealtimeTranslator : BaseRealtimeTranslator() {
    private val client = OkHttpClient()
    private val gson = Gson()
    private val mainHandler = Handler(Looper.getMainLooper())
    private val pcm = MediaType.get("application/octet-stream")

    @Volatile
    private var sessionId = ""

    /** The recording thread of the running session; null when none runs. */
    @Volatile
    private var worker: Thread? = null

    private class Result(val source: String, val target: String, val final: Boolean)

    private class Answer(val session: String, val results: List<Result>)

    override fun getSessionId() = sessionId

    override fun setSessionId(id: String) {
        sessionId = id
    }

    override fun startRecording(from: String, to: String) {
        stop()
        setLanguages(from, to)
        sessionId = ""
        val thread = Thread({ record(Thread.currentThread()) }, "realtime")
        worker = thread
        thread.start()
    }

    override fun stop() {
        if (worker == null) return
        worker = null
        mainHandler.post {
            // Not when a new session began in the meantime.
            if (worker != null) return@post
            listener?.onStopped()
            listener?.onDisconnected()
        }
    }

    override fun release() {
        stop()
        listener = null
    }

    private fun record(me: Thread) {
        var recorder: AudioRecord? = null
        try {
            sessionId = post(ByteArray(0)).session
            deliver(me) { it.onConnected() }
            recorder = AudioRecord(
                MediaRecorder.AudioSource.MIC, RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, CHUNK * 2
            )
            recorder.startRecording()
            val chunk = ByteArray(CHUNK)
            while (worker === me) {
                val n = recorder.read(chunk, 0, CHUNK)
                if (n < 0) throw IOException("microphone read failed: $n")
                val volume = volume(chunk, n)
                deliver(me) { it.onVolume(volume) }
                post(chunk.copyOf(n)).results.forEach { r -> deliver(me) { it.onResult(r.source, r.target, r.final) } }
            }
        } catch (e: Exception) {
            // The service or the microphone failed: the session ends.
            mainHandler.post { if (worker === me) stop() }
        } finally {
            recorder?.release()
        }
    }

    private fun post(audio: ByteArray): Answer {
        val url = HttpUrl.get(BaiduTranslator.baseUrl).newBuilder().addPathSegment("realtime")
            .addQueryParameter("session", sessionId).addQueryParameter("from", from)
            .addQueryParameter("to", to).build()
        client.newCall(Request.Builder().url(url).post(RequestBody.create(pcm, audio)).build()).execute().use {
            if (!it.isSuccessful) throw IOException("realtime answered ${it.code()}")
            return gson.fromJson(it.body()!!.charStream(), Answer::class.java)
        }
    }

    /** Calls the listener on the main thread while [me] is still the running session. */
    private fun deliver(me: Thread, event: (Listener) -> Unit) {
        mainHandler.post { if (worker === me) listener?.let(event) }
    }

    private fun volume(chunk: ByteArray, size: Int): Double {
        val samples = ByteBuffer.wrap(chunk, 0, size).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer()
        val count = samples.remaining()
        var sum = 0.0
        while (samples.hasRemaining()) samples.get().toDouble().let { sum += it * it }
        return if (sum == 0.0) 0.0 else (10 * log10(sum / count)).coerceAtLeast(0.0)
    }

    private companion object {
        const val RATE = 16000

        /** 100 ms of 16-bit mono audio, in bytes. */
        const val CHUNK = RATE / 10 * 2
    }
}
