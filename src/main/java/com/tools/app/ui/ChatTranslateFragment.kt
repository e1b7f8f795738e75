/*
 * Runs the chat translation screen. Text sent from the input view goes to the server, or, with
 * offline mode on and the package present, to the on-device engine. Recordings always go to the
 * server. Each answer becomes a ChatBean, saved to ChatStore and appended to the adapter, which
 * starts from ChatStore.load() when the fragment is created. The input view also toggles offline
 * mode, which downloads the package first, and its seven action slots open the other screens.
 */
package com.tools.app.ui

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import bean.ChatBean
import bean.ChatStore
import com.dorbevel.great.translator.App
import com.dorbevel.great.translator.ui.PhraseGroup
import com.dorbevel.great.translator.ui.Realtime
import com.dorbevel.great.translator.z.activity.AboutV7
import com.dorbevel.great.translator.z.activity.FeedBack
import com.dorbevel.great.translator.z.activity.TranslationHistory
import com.dorbevel.great.translator.z.view.InputView
import com.tools.app.R
import com.tools.app.audio.AudioPlayer
import com.tools.app.base.BaseFragment
import com.tools.app.common.Data
import com.tools.app.common.isOfflineEnabled
import com.tools.app.common.setOfflineEnabled
import com.tools.app.common.showToast
import com.tools.app.request.AudioTranslateCallback
import com.tools.app.request.BaiduTranslator
import com.tools.app.request.TextTranslateCallback
import com.tools.app.request.TranslationResult
import com.tools.app.request.TranslationSegment
import com.tools.app.stub.OfflineEngine
import com.tools.app.ui.view.LangBar
import com.tools.app.v7ui.adapter.ChatAdapter
import java.io.File
import listener.OnInputViewStateChangeListener

/**
 * Chat translation: each text sent or recording made in the input below is translated into the
 * language bar's target language and added to the conversation.
 */
class ChatTranslateFragment : BaseFragment(), OnInputViewStateChangeListener {
    /**
     * The views are set in onViewCreated and must not be used before it runs.
     */
    private lateinit var langBar: LangBar
    private lateinit var recyclerView: RecyclerView
    private lateinit var inputView: InputView
    /**
     * Loads the stored conversation once, when the fragment instance is created.
     */
    private val adapter = ChatAdapter(ChatStore.load())

    /** The offline package, downloaded when offline mode is turned on; the on-device engine translates with it. */
    private val offlinePackage get() = File(App.instance.filesDir, "offline_package.tsv")

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_chat, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        langBar = view.findViewById(R.id.lang_bar)
        langBar.setType(3)
        langBar.setFunction("chat")
        // Recordings are translated from this source language. Sent text uses server detection or
        // OfflineEngine.detect instead.
        langBar.fromLang = "zh"
        recyclerView = view.findViewById(R.id.recycler_view)
        // stackFromEnd keeps a short conversation pinned to the bottom, near the input, like a
        // chat.
        recyclerView.layoutManager = LinearLayoutManager(context).apply { stackFromEnd = true }
        recyclerView.adapter = adapter
        inputView = view.findViewById(R.id.input_view)
        inputView.setOnInputViewStateChangeListener(this)
    }

    override fun onDestroyView() {
        // Closes the input view's popup and stops any playing recording before the views go.
        inputView.dismissPopup()
        AudioPlayer.stop()
        super.onDestroyView()
    }

    private fun addMessage(bean: ChatBean) {
        // Stores the message before showing it, so a later ChatStore.load() returns it too.
        ChatStore.add(bean)
        adapter.add(bean)
        scrollToEnd()
    }

    private fun scrollToEnd() {
        // Skipped when the list is empty, since position itemCount - 1 would be -1.
        if (adapter.itemCount > 0) recyclerView.scrollToPosition(adapter.itemCount - 1)
    }

    private fun open(cls: Class<*>) = startActivity(Intent(requireContext(), cls))

    override fun onSendText(text: String) {
        val callback = object : TextTranslateCallback {
            override fun onResult(from: String, tolang: String, trans_result: List<TranslationSegment>) {
                val source = trans_result.joinToString("\n") { it.source }
                val target = trans_result.joinToString("\n") { it.target }
                // For example, two segments give TYPE_MULTI_TEXT, and one segment whose target
                // equals its source gives TYPE_SINGLE_TEXT. Offline text with no non-blank lines
                // yields no segments, so source and target are both "" and the type is
                // TYPE_SINGLE_TEXT.
                val type = when {
                    trans_result.size > 1 -> ChatBean.TYPE_MULTI_TEXT
                    source == target -> ChatBean.TYPE_SINGLE_TEXT
                    else -> ChatBean.TYPE_TEXT
                }
                addMessage(ChatBean(type, source, target, from, tolang))
            }

            override fun onFail() = showToast(R.string.translate_fail)
        }
        // In offline mode the on-device engine translates with the downloaded package, without the server.
        if (!Data.isOfflineEnabled() || !offlinePackage.exists()) return BaiduTranslator.textTranslate(text, langBar.toLang, callback)
        // The package file is read again and a new engine is built on every send, so a newly
        // downloaded package takes effect at once.
        val engine = OfflineEngine(offlinePackage.readText())
        val from = OfflineEngine.detect(text)
        // The offline path calls the callback right away on the calling thread. Each non-blank
        // line becomes its own segment, so a three-line text gives TYPE_MULTI_TEXT.
        callback.onResult(from, langBar.toLang, text.lines().filter { it.isNotBlank() }
            .map { TranslationSegment(it, engine.translate(it, from, langBar.toLang)) })
    }

    override fun onVoiceRecorded(duration: Int, path: String) {
        // The languages are read now, so the message keeps the pair used for this recording even
        // if the bar changes before the answer arrives.
        val from = langBar.fromLang
        val to = langBar.toLang
        BaiduTranslator.audioTranslate(path, from, to, object : AudioTranslateCallback {
            override fun onSuccess(result: TranslationResult) =
                addMessage(ChatBean(ChatBean.TYPE_VOICE, result.source, result.target, from, to, path, duration))

            override fun onFail() = showToast(R.string.translate_fail)
        })
    }

    override fun onOfflineModeClick() {
        if (Data.isOfflineEnabled()) {
            Data.setOfflineEnabled(false)
            // Turning offline mode off keeps the downloaded package.
            return inputView.setDownloading(false)
        }
        // Turning on fetches the offline package first; the switch stays off until it is in.
        inputView.setDownloading(true)
        BaiduTranslator.downloadOfflinePackage(offlinePackage) { done ->
            if (done) Data.setOfflineEnabled(true) else showToast(R.string.doc_download_fail)
            inputView.setDownloading(false)
        }
    }

    override fun onExpandChanged(expanded: Boolean) {
        // Only expanding scrolls, so the latest message stays in view above the larger input.
        if (expanded) scrollToEnd()
    }

    override fun onInputFocused() = scrollToEnd()

    /**
     * The seven action slots of the input view open, in order: picture translation, documents,
     * realtime, phrase groups, history, feedback and about.
     */
    override fun onFirstAction() = PicTranslateActivity.start(requireContext())

    override fun onSecondAction() = DocActivity.start(requireContext())

    override fun onThirdAction() = open(Realtime::class.java)

    override fun onFourthAction() = open(PhraseGroup::class.java)

    override fun onFifthAction() = TranslationHistory.start(requireContext())

    override fun onSixthAction() = open(FeedBack::class.java)

    override fun onSeventhAction() = open(AboutV7::class.java)
}
