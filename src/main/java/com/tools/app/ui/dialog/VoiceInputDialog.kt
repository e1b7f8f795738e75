package com.tools.app.ui.dialog

import android.app.Activity
import android.media.MediaRecorder
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import com.dorbevel.great.translator.R
import com.tools.app.base.BaseActivity
import com.tools.app.base.BaseDialog
import com.tools.app.common.getLanguageName
import java.io.File

/**
 * Records the user from the microphone while it is shown. "Done" hands the recording's path to
 * [onResult]; cancelling (or dismissing) hands it an empty path and deletes the recording.
 */
class VoiceInputDialog(
    private val activity: Activity,
    fromLang: String,
    private val onResult: (path: String) -> Unit
) : BaseDialog(activity) {
    private val path = File(activity.cacheDir, "voice_${System.currentTimeMillis()}.m4a").path
    private var recorder: MediaRecorder? = null
    private var result = ""

    init {
        setContentView(R.layout.dialog_voice_input)
        window?.setLayout(contentWidth, ViewGroup.LayoutParams.WRAP_CONTENT)
        findViewById<TextView>(R.id.voice_tip).text = context.getString(R.string.realtime_start_speak, getLanguageName(fromLang))
        findViewById<View>(R.id.voice_cancel).setOnClickListener { dismiss() }
        findViewById<View>(R.id.voice_done).setOnClickListener {
            result = path
            dismiss()
        }
        setOnDismissListener {
            recorder?.run {
                // stop() fails when nothing was recorded yet; the file is then unusable.
                if (runCatching { stop() }.isFailure) result = ""
                release()
            }
            recorder = null
            if (result.isEmpty()) File(path).delete()
            onResult(result)
        }
    }

    override fun show() {
        // Without the microphone permission it is asked for, and the input counts as cancelled.
        if (activity is BaseActivity && !activity.checkRecordPermission()) {
            onResult("")
            return
        }
        super.show()
        @Suppress("DEPRECATION")
        recorder = MediaRecorder().apply {
            setAudioSource(MediaRecorder.AudioSource.MIC)
            setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
            setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
            setOutputFile(path)
            prepare()
            start()
        }
        findViewById<LottieAnimationView>(R.id.voice_anim).apply {
            setAnimation("speak_v7.json")
            repeatCount = LottieDrawable.INFINITE
            playAnimation()
        }
    }
}
