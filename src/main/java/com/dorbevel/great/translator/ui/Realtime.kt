/*
 * Runs a live speech translation screen in which the mic button starts and stops recording on the
 * shared translator from TranslatorProvider, using the current source and target languages. A
 * nested listener, registered in initView, feeds connection, volume and text events back into the
 * views. Streamed text shows in one list and moves into a history list once a sentence finishes.
 * Recording state lives in the recording flag and the mic icon, which stopRecording resets
 * together. The translator is stopped on pause and released on destroy.
 */
package com.dorbevel.great.translator.ui

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import com.`fun`.report.sdk.FunReportSdk
import com.tools.app.R
import com.tools.app.base.BaseActivity
import com.tools.app.common.languageName
import com.tools.app.common.requestUnlock
import com.tools.app.request.BaseRealtimeTranslator
import com.tools.app.request.RealtimeTranslator
import com.tools.app.request.TranslatorProvider
import com.tools.app.ui.adapter.HistoryAdapter
import com.tools.app.ui.adapter.StreamAdapter
import com.tools.app.ui.view.LangBar
import databinding.ActivityRealtimeBinding

class Realtime : BaseActivity() {

    override fun isAdEnabled(): Boolean = true

    private val binding by lazy { ActivityRealtimeBinding.inflate(layoutInflater) }
    /**
     * Source and target language codes passed to startRecording and setLanguages; the bar is
     * seeded from these defaults.
     */
    private var fromLang = "zh"
    private var toLang = "en"
    /**
     * True between a successful start in onMicClick and the next stopRecording; it decides whether
     * a mic tap starts or stops.
     */
    private var recording = false
    private val streamAdapter = StreamAdapter()
    private val historyAdapter = HistoryAdapter()
    /**
     * A finished sentence held back for one update so it stays in the stream list until newer text
     * arrives.
     */
    private var pendingPair: Pair<String, String>? = null

    private fun initView() {
        binding.langBar.getViewBinding().apply {
            fromArrow.setImageResource(R.drawable.icon_lang_select)
            toArrow.setImageResource(R.drawable.icon_lang_select)
            exchangeButton.setImageResource(R.drawable.icon_lang_exchange)
        }
        binding.backButton.setOnClickListener { onBackClick(it) }
        binding.recyclerView.layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        // History rows come first and stream rows after them, so the position of the first stream
        // row equals historyAdapter.itemCount.
        binding.recyclerView.adapter = ConcatAdapter(historyAdapter, streamAdapter)
        binding.langBar.apply {
            setType(5)
            fromLang = this@Realtime.fromLang
            toLang = this@Realtime.toLang
            setLanguageChangeCallback(object : LangBar.LanguageChangeCallback {
                override fun onLanguageChanged(from: String, to: String) {
                    FunReportSdk.getInstance().onEvent("realtime_lang_exchange")
                    // Inside apply this fromLang is the language bar's own property, not the
                    // activity field, so an "auto" pick sets the bar to "zh" as well.
                    if (from == "auto") fromLang = "zh"
                    this@Realtime.fromLang = if (from == "auto") "zh" else from
                    this@Realtime.toLang = to
                    if (TranslatorProvider.get() is RealtimeTranslator) {
                        TranslatorProvider.get().setLanguages(
                            this@Realtime.fromLang,
                            this@Realtime.toLang
                        )
                        TranslatorProvider.get()
                            .setSessionId(TranslatorProvider.get().getSessionId())
                    } else {
                        stopRecording()

                    }
                }
            })
        }
        binding.micButton.setOnClickListener {
            onMicClick(it)
        }
        TranslatorProvider.get().setListener(RealtimeListener(binding, this))
        binding.tvState.setText(R.string.click_mic_to_speak)
    }

    private fun onBackClick(view: View) {
        onBackPressed()
    }

    private fun onMicClick(view: View) {
        FunReportSdk.getInstance().onEvent("realtime_mic")

        if (checkAccess()) {
            // The tap only takes effect inside this callback, and the callback runs whether or not
            // unlocked is true.
            requestUnlock("realtime") { unlocked ->
                if (unlocked)
                    FunReportSdk.getInstance().onEvent("pay_tscy_s")

                // A tap while recording stops, and returns before the start path runs.
                if (recording) {
                    FunReportSdk.getInstance().onEvent("realtime_stop")
                    stopRecording()
                    recording = false
                    return@requestUnlock
                }
                recording = true
                TranslatorProvider.get().startRecording(
                    fromLang,
                    toLang
                )
                binding.micButton.setImageResource(R.drawable.icon_realtime_pause)
                binding.tvHint.setText(R.string.click_mic_to_pause)
                binding.tvState.setText(R.string.connecting)
            }
        }
    }


    private fun scrollToBottom() {
        // With 3 history rows this scrolls to position 3, the first row after the history.
        binding.recyclerView.scrollToPosition(historyAdapter.itemCount)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        initView()
        FunReportSdk.getInstance().onEvent("tscy_c")
    }

    override fun onDestroy() {
        TranslatorProvider.get().release()
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        // Leaving the screen stops the translator; its onStopped resets the flag and the mic icon.
        TranslatorProvider.get().stop()
    }

    private class RealtimeListener(
        private val binding: ActivityRealtimeBinding,
        private val realtime: Realtime
    ) : BaseRealtimeTranslator.Listener {

        override fun onDisconnected() {

        }

        override fun onConnected() {
            binding.waveView.startAnimation()
            binding.tvState.text =
                realtime.getString(
                    R.string.realtime_start_speak,
                    languageName(realtime.fromLang)
                )
        }

        override fun onVolume(volume: Double) {
            // Multiplies the volume by 5 to get the wave peak, so a volume of 0.2 becomes a peak
            // of 1.0.
            binding.waveView.setPeak((volume * 5f).toFloat())
        }

        override fun onResult(source: String, target: String, sentenceFinish: Boolean) {
            // The first result shows the list and hides the state text, which the connecting and
            // start prompts use.
            binding.view2.visibility = View.VISIBLE
            binding.recyclerView.visibility = View.VISIBLE
            binding.tvState.visibility = View.GONE
            realtime.streamAdapter.update(source, target)
            // A finished sentence moves into the history with the next update
            realtime.pendingPair?.let {
                realtime.historyAdapter.addItem(it)
                realtime.pendingPair = null
            }
            if (sentenceFinish) {
                realtime.pendingPair = source to target
            }
            // Posted so the scroll runs after the adapters have applied this update.
            realtime.postScrollToBottom()
        }

        override fun onStopped() {
            // Goes through stopRecording so the flag, icon, wave and texts reset even when the
            // translator stops on its own.
            realtime.stopRecording()
        }
    }

    fun postScrollToBottom() {
        binding.recyclerView.post { scrollToBottom() }

    }

    fun stopRecording() {
        // Stops the translator first, then puts the mic, wave and texts back into their idle
        // state.
        TranslatorProvider.get().stop()
        recording = false
        binding.micButton.setImageResource(R.drawable.icon_realtime_play)
        binding.waveView.stopAnimation()
        binding.tvHint.setText(R.string.click_mic_to_speak)
        binding.tvState.setText(R.string.click_mic_to_speak)
    }
}
