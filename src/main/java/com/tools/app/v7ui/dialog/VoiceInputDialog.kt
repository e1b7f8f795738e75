package com.tools.app.v7ui.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.media.MediaRecorder
import android.os.SystemClock
import android.view.WindowManager
import android.widget.TextView
import com.tools.app.R
import java.io.File

/**
 * The popup shown while the talk button is held: it records from the microphone and tells whether
 * letting go sends or cancels. A recording that was not cancelled reaches [onRecorded] with its
 * length in seconds and its file.
 */
class VoiceInputDialog(context: Context, private val onRecorded: (duration: Int, path: String) -> Unit) :
    Dialog(context) {
    private var recorder: MediaRecorder? = null
    private var path = ""
    private var startTime = 0L
    private var cancelled = false

    init {
        setContentView(R.layout.dialog_voice_record)
        window?.apply {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            // The finger stays on the talk button underneath, so the popup takes no touches or focus.
            addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE or WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
            clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        }
    }

    fun startRecording() {
        stopRecording()
        showRecordingHint()
        val dir = File(context.cacheDir, "voice").apply { mkdirs() }
        path = File(dir, "chat_${System.currentTimeMillis()}.m4a").path
        startTime = SystemClock.elapsedRealtime()
        @Suppress("DEPRECATION")
        val r = MediaRecorder()
        recorder = r
        try {
            r.setAudioSource(MediaRecorder.AudioSource.MIC)
            r.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
            r.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
            r.setOutputFile(path)
            r.prepare()
            r.start()
        } catch (e: Exception) {
            r.release()
            recorder = null
        }
    }

    /** Ends the recording; it is handed on unless the cancel hint was showing or nothing was recorded. */
    fun stopRecording() {
        val r = recorder ?: return
        recorder = null
        val stopped = runCatching { r.stop() }.isSuccess
        r.release()
        if (stopped && !cancelled) {
            onRecorded(((SystemClock.elapsedRealtime() - startTime + 999) / 1000).toInt(), path)
        } else {
            File(path).delete()
        }
    }

    fun showCancelHint() = hint(true, R.string.chat_release_to_cancel, Color.parseColor("#E53935"))

    fun showRecordingHint() = hint(false, R.string.chat_slide_to_cancel, Color.parseColor("#99000000"))

    private fun hint(cancel: Boolean, text: Int, color: Int) {
        cancelled = cancel
        findViewById<TextView>(R.id.record_hint).apply {
            setText(text)
            setBackgroundColor(color)
        }
    }

    /** Drops a recording in progress and closes the popup. */
    fun release() {
        cancelled = true
        stopRecording()
        dismiss()
    }
}
