/*
 * Translates typed, spoken or passed-in text through BaiduTranslator, shows one result card and
 * lists recent records from the database. onCreate reads the "type" extra to pick an entry mode: 0
 * waits for the shared-element transition and then focuses the input, 1 opens the voice dialog, 2
 * shows a stored record, and 3 translates pre-filled text at once. textTranslate and
 * translateAudio first delete the held record, then show progress and call the translator. Their
 * callbacks reach showResult, which inserts each new result and holds it in currentTranslate so
 * the next translation removes it. checkPayment's callback starts translation whether or not paid
 * is true; paid only adds a report event.
 */
package com.tools.app.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.transition.Fade
import android.transition.Transition
import android.view.View
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.view.inputmethod.EditorInfo
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintLayout.LayoutParams.PARENT_ID
import androidx.core.app.ActivityOptionsCompat
import androidx.core.content.ContextCompat
import androidx.core.util.Pair
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.airbnb.lottie.LottieDrawable
import com.`fun`.report.sdk.FunReportSdk
import android.os.Handler
import com.tools.app.base.BaseActivity
import com.tools.app.common.DataSource
import com.tools.app.common.ToastUtils
import com.tools.app.common.canSpeak
import com.tools.app.common.checkPayment
import com.tools.app.common.copyText
import com.tools.app.common.getLanguageName
import com.tools.app.common.speak
import com.tools.app.db.AppDatabase
import com.tools.app.db.Language
import com.tools.app.db.Translate
import com.tools.app.request.AudioTranslateCallback
import com.tools.app.request.BaiduTranslator
import com.tools.app.request.TextTranslateCallback
import com.tools.app.request.TranslationResult
import com.tools.app.request.TranslationSegment
import com.tools.app.ui.adapter.HomeTextAdapter
import com.tools.app.ui.dialog.VoiceInputDialog
import com.tools.app.utils.AppLogger
import com.tools.app.utils.KeyboardUtils
import com.tools.app.utils.SpanUtils
import com.dorbevel.great.translator.R
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import databinding.ActivityTranslateBinding

class TranslateActivity : BaseActivity() {

    /**
     * Puts the mode and the language and text extras on the intent and launches with a scene
     * transition built from the shared view pairs. The type value selects the branch in onCreate's
     * when.
     */
    companion object LAUNCHER {
        @JvmStatic
        fun start(
            context: Activity,
            type: Int,
            from: String,
            to: String,
            inputText: String,
            vararg shareViewPair: Pair<View, String>
        ) {
            val intent = Intent(context, TranslateActivity::class.java)
            intent.putExtra("type", type)
            intent.putExtra("from", from)
            intent.putExtra("to", to)
            intent.putExtra("text", inputText)
            ContextCompat.startActivity(
                context,
                intent,
                ActivityOptionsCompat.makeSceneTransitionAnimation(context, *shareViewPair)
                    .toBundle()
            )
        }

        /**
         * Opens mode 2 with the record in "data". No transition options are passed, so onCreate's
         * shared-element listeners do not take part in this path.
         */
        fun startWithTranslate(context: Context, translate: Translate) {
            val intent = Intent(context, TranslateActivity::class.java)
            intent.putExtra("data", translate)
            intent.putExtra("type", 2)
            context.startActivity(intent)
        }

    }

    /**
     * Inflated on first access, which setContentView in onCreate forces; TextChangeWatcher and
     * FocusInputTask reach the views through it.
     */
    private val binding by lazy { ActivityTranslateBinding.inflate(layoutInflater) }

    /**
     * Read once from the launching intent; a missing extra gives 0, the focus-after-transition
     * mode.
     */
    private val type: Int by lazy {
        intent.getIntExtra("type", 0)
    }
    /**
     * Set only by showResult for a new result and cleared by deleteCurrentTranslate. So only the
     * latest new result from this screen stays stored; an earlier one is deleted as soon as
     * another translation starts.
     */
    private var currentTranslate: Translate? = null


    private val adapter = HomeTextAdapter()

    /**
     * Runs before the voice dialog opens. It checks both codes against DataSource.getVoices() by
     * building a Language of name and code, so a match relies on Language's equality. When it
     * changes the pair, it writes the supported pair back to the lang bar and shows a tip.
     */
    private fun validateLanguages() {
        var fromLang = binding.langBar.fromLang
        val targetLang = binding.langBar.toLang


        // "auto" cannot match a voice entry, so it is resolved first: auto→zh becomes en→zh and
        // auto→ja becomes zh→ja. The all-supported branch writes the resolved code back, so the
        // bar no longer shows auto.
        if (fromLang == "auto") {
            fromLang = if (targetLang == "zh") {
                "en"
            } else {
                "zh"
            }
        }
        val isValidFrom = DataSource.getVoices().contains(
            Language(
                getLanguageName(fromLang),
                fromLang
            )
        )

        val isValidTo = DataSource.getVoices().contains(
            Language(
                getLanguageName(targetLang),
                targetLang
            )
        )
        // Neither side has a voice, so the pair is reset to zh→en.
        if (!isValidFrom && !isValidTo) {
            AppLogger.d("都不支持")
            binding.langBar.fromLang = "zh"
            binding.langBar.toLang = "en"
            ToastUtils.showToast(R.string.voice_lang_select_tip)
            return
        }
        // Only the source lacks a voice; it becomes zh and the target is kept.
        if (!isValidFrom) {
            AppLogger.d("不支持源语言")
            binding.langBar.fromLang = "zh"
            binding.langBar.toLang = targetLang
            ToastUtils.showToast(R.string.voice_lang_select_tip)
            return
        }

        // Only the target lacks a voice; it becomes zh and the resolved source is kept.
        if (!isValidTo) {
            AppLogger.d("不支持目标语言")
            binding.langBar.fromLang = fromLang
            binding.langBar.toLang = "zh"
            ToastUtils.showToast(R.string.voice_lang_select_tip)
            return
        } else {
            AppLogger.d("都支持")
            // Both sides are supported, but at least one must be zh or en. For example ja→ko
            // becomes zh→ko with a tip, while ja→en is kept unchanged.
            if (fromLang == "zh" || fromLang == "en" || targetLang == "zh" || targetLang == "en") {
                binding.langBar.fromLang = fromLang
                binding.langBar.toLang = targetLang
            } else {
                AppLogger.d("源语言不是中英，目标语言不是中英")
                binding.langBar.fromLang = "zh"
                binding.langBar.toLang = targetLang
                ToastUtils.showToast(R.string.voice_lang_select_tip)
            }

        }
    }

    private fun initView() {
        // Sets the top padding to the status bar height plus 10dp and the other three sides to
        // zero, replacing any padding from the layout.
        binding.root.setOnApplyWindowInsetsListener { v, insets ->
            val systemInsets = WindowInsetsCompat.toWindowInsetsCompat(insets).getInsets(WindowInsetsCompat.Type.statusBars())
            binding.root
                .setPadding(0, systemInsets.top + ToastUtils.dp(10), 0, 0)
            // 只处理一次,移除监听器
            binding.root.setOnApplyWindowInsetsListener(null)
            insets
        }

        binding.back.setOnClickListener({
            onBackPressed()
        })
        // The keyboard is hidden before the dialog so the two do not overlap.
        binding.mic.setOnClickListener({
            KeyboardUtils.hideSoftInput(binding.input)
            showVoiceDialog()
        })
        binding.clear.setOnClickListener {
            binding.input.setText("")
        }
        binding.input.setHorizontallyScrolling(false) // 允许换行
        binding.input.setMaxLines(5) // 最多显示5行
        // Set after the wrap settings, this plain text class has no multi-line flag, so the
        // keyboard keeps an action key that raises the listener below while long text still wraps.
        binding.input.setRawInputType(InputType.TYPE_CLASS_TEXT)
        binding.input.addTextChangedListener(TextChangeWatcher(binding))
        // Empty trimmed input shows a toast and consumes the action by returning true. Otherwise
        // translation starts inside checkPayment's callback, and false is returned so the editor's
        // default handling of the action still applies.
        binding.input.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                // 处理按下完成键的逻辑
                val text = binding.input.text.toString().trim()
                if (text.isEmpty()) {
                    ToastUtils.showToast(R.string.plz_input_words)
                    return@setOnEditorActionListener true
                }
                checkPayment(this@TranslateActivity) { paid ->
                    if (paid) {
                        FunReportSdk.getInstance().onEvent("pay_dj_s")
                    }
                    textTranslate(text)
                }
                return@setOnEditorActionListener false
            }
            false
        }
        // The bar is put in "text" mode, then its inner views are restyled. Each view gets new
        // layout params, so constraints from the bar's own layout are dropped and only the ones
        // set here apply.
        binding.langBar.setFunction("text")
        val vb = binding.langBar.getViewBinding()
        // 微调style
        vb.root.setBackgroundResource(R.drawable.bg_lang_bar3)
        vb.root.setPadding(ToastUtils.dp(25), 0, ToastUtils.dp(25), 0)
        vb.exchangeButton.setImageResource(R.drawable.exchange2)
        vb.fromLangText.apply {
            // Vertical centring follows the exchange icon.
            layoutParams = ConstraintLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT).apply {
                this.startToStart = PARENT_ID
                this.topToTop = R.id.exchange
                this.bottomToBottom = R.id.exchange
            }
        }
        // A 30dp square placed 20dp after from_lang; both language texts align vertically to it
        // through R.id.exchange.
        vb.exchangeButton.apply {
            layoutParams = ConstraintLayout.LayoutParams(ToastUtils.dp(30), ToastUtils.dp(30)).apply {
                this.startToEnd = R.id.from_lang
                this.marginStart = ToastUtils.dp(20)
            }
        }
        vb.toLangText.apply {
            layoutParams = ConstraintLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT).apply {
                this.startToEnd = R.id.exchange
                this.topToTop = R.id.exchange
                this.bottomToBottom = R.id.exchange
                this.marginStart = ToastUtils.dp(10)
            }
        }
        // The list is fed by the recent-records flow collected in onCreate.
        binding.historyList.layoutManager = LinearLayoutManager(this)
        binding.historyList.adapter = adapter
        binding.historyMore.setOnClickListener { RecordActivity.start(this, "TEXT") }
    }

    private fun deleteCurrentTranslate() {
        // Whatever record is held is passed to the DAO's delete, then dropped. This runs before
        // every new translation.
        currentTranslate?.let { AppDatabase.instance.translateDao().delete(it) }
        currentTranslate = null
    }

    override fun isEdgeToEdge(): Boolean = true



    /**
     * Clearing the input also fires TextChangeWatcher, which swaps the clear button back to the
     * mic before the keyboard is hidden and the screen closes.
     */
    override fun onBackPressed() {
        binding.input.setText("")
        KeyboardUtils.hideSoftInput(this@TranslateActivity)
        super.onBackPressed()
    }

    /**
     * Both fade transitions are set on the window before super.onCreate and before the content is
     * attached.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        window.enterTransition = Fade()
        window.exitTransition = Fade()
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        initView()
        // Collects the ten records from getRecent(10) while the activity's lifecycle scope lives.
        // Each emission replaces the adapter data and scrolls to the first row.
        lifecycleScope.launch {
            AppDatabase.instance
                .translateDao().getRecent(10).collect {
                    adapter.setData(it)
                    binding.historyList.scrollToPosition(0)
                }
        }
        when (type) {
            // With no shared-element enter transition on the window, the ?. skips adding the
            // listener, so this branch neither focuses the input nor shows the history group.
            0 -> {
                binding.langBar.fromLang = intent.getStringExtra("from") ?: "auto"
                binding.langBar.toLang = intent.getStringExtra("to") ?: "en"
                // 共享元素动画结束后聚焦输入框并弹出键盘
                val sharedTransitionListener = object : Transition.TransitionListener {
                    override fun onTransitionStart(transition: Transition?) {}
                    // The listener removes itself so it acts once. post queues the focus and
                    // keyboard work on the input's message queue, so it runs after this callback
                    // returns.
                    override fun onTransitionEnd(transition: Transition?) {
                        // 动画结束后再显示控件
                        window.sharedElementEnterTransition?.removeListener(this)
                        binding.input.post {
                            binding.input.requestFocus()
                            KeyboardUtils.showSoftInput(binding.input)
                            binding.historyGroup.visibility = View.VISIBLE
                        }
                    }

                    override fun onTransitionCancel(transition: Transition?) {}
                    override fun onTransitionPause(transition: Transition?) {}
                    override fun onTransitionResume(transition: Transition?) {}
                }
                window.sharedElementEnterTransition?.addListener(sharedTransitionListener)
            }

            // History shows at once and the voice dialog opens straight away; validateLanguages
            // may rewrite the passed languages first.
            1 -> {
                binding.langBar.fromLang = intent.getStringExtra("from") ?: "auto"
                binding.langBar.toLang = intent.getStringExtra("to") ?: "en"
                binding.historyGroup.visibility = View.VISIBLE
                showVoiceDialog()
            }

            // The stored record's id is passed, so showResult neither inserts it again nor holds
            // it. If the extra is missing or not a Translate, as? yields null and nothing is
            // shown.
            2 -> {
                val data = intent.getSerializableExtra("data") as? Translate
                data?.let {
                    binding.langBar.fromLang = it.fromLang
                    binding.langBar.toLang = it.toLang
                    binding.historyGroup.visibility = View.VISIBLE
                    showResult(it.source, it.target, it.targetTTS, it.id)
                }
            }

            // If the passed text trims to something non-empty, it is translated at once. A missing
            // or blank extra leaves the input empty and falls back to the same wait-then-focus
            // listener as mode 0.
            3 -> {
                binding.langBar.fromLang = intent.getStringExtra("from") ?: "auto"
                binding.langBar.toLang = intent.getStringExtra("to") ?: "en"
                binding.input.setText(intent.getStringExtra("text"))
                val text = binding.input.text.toString().trim()
                if (text.isNotEmpty()) {
                    binding.historyGroup.visibility = View.VISIBLE
                    checkPayment(this@TranslateActivity) { paid ->
                        if (paid) {
                            FunReportSdk.getInstance().onEvent("pay_dj_s")
                        }
                        textTranslate(text)
                    }
                } else {
                    val listener = object : Transition.TransitionListener {
                        override fun onTransitionStart(transition: Transition?) {}
                        override fun onTransitionEnd(transition: Transition?) {
                            // 动画结束后再显示控件
                            window.sharedElementEnterTransition?.removeListener(this)
                            binding.input.post {
                                binding.input.requestFocus()
                                KeyboardUtils.showSoftInput(binding.input)
                                binding.historyGroup.visibility = View.VISIBLE
                            }
                        }

                        override fun onTransitionCancel(transition: Transition?) {}
                        override fun onTransitionPause(transition: Transition?) {}
                        override fun onTransitionResume(transition: Transition?) {}
                    }

                    window.sharedElementEnterTransition?.addListener(listener)

                }
            }
        }
        // Reported on every open, whatever the mode.
        FunReportSdk.getInstance().onEvent("f_dj_c")
    }

    /**
     * The translator is released before the activity's own teardown.
     */
    override fun onDestroy() {
        BaiduTranslator.release()
        super.onDestroy()
    }

    /**
     * Switches the card to the result layout, builds a Translate and rebinds the speak and copy
     * buttons. The languages are read from the lang bar when the result arrives, not when the
     * request was sent.
     */
    private fun showResult(
        source: String,
        target: String,
        targetTTS: String? = null,
        translateId: Long = 0
    ) {
        with(binding) {
            card.visibility = View.VISIBLE
            statusGroup.visibility = View.GONE
            resultGroup.visibility = View.VISIBLE
            sourceText.text = source
            targetText.text = target
            fromLangName.text = getLanguageName(binding.langBar.fromLang)
            toLangName.text = getLanguageName(binding.langBar.toLang)

            val translate = Translate().apply {
                id = translateId
                fromLang = binding.langBar.fromLang
                toLang = binding.langBar.toLang
                this.source = source
                this.target = target
                targetTTS?.let { this.targetTTS = it }
            }
            // The held record is rebuilt from the lang bar and the given arguments. For new
            // results translateId defaults to 0; type 2 passes the opened record's id, and an
            // opened record is not held, so a new translation does not delete it.
            if (translateId == 0L) {
                currentTranslate = translate
                AppDatabase.instance.translateDao().insert(translate)
            }

            // The speak button is hidden when canSpeak rejects the record.
            toSpeak.visibility = if (!canSpeak(translate)) {
                View.GONE
            } else {
                View.VISIBLE
            }

            // Taps for which isFastClick(it, 1000) returns true are ignored.
            toSpeak.setOnClickListener {
                if (ToastUtils.isFastClick(it, 1000)) {
                    return@setOnClickListener
                }
                // speak takes two callbacks: the first loads the Lottie speak animation and its
                // images from assets and plays it, the second cancels it and restores the static
                // icon.
                speak(translate, {
                    toSpeak.setImageAssetsFolder("speak/images")
                    toSpeak.setAnimation("speak/data.json")
                    toSpeak.playAnimation()
                }, {
                    toSpeak.cancelAnimation()
                    toSpeak.setImageResource(R.drawable.speak_active)
                })
            }
            // The copy listeners capture this result's strings; each showResult call replaces
            // them.
            copySource.setOnClickListener { copyText(source) }
            copyTarget.setOnClickListener { copyText(target) }

            FunReportSdk.getInstance().onEvent("dj_r_p")
        }
    }

    /**
     * Reuses the card with the status group instead of the result group, while sourceText still
     * shows the sent text.
     */
    private fun showStatus(text: String, isError: Boolean) {
        with(binding) {
            card.visibility = View.VISIBLE
            statusGroup.visibility = View.VISIBLE
            resultGroup.visibility = View.GONE
            sourceText.text = text
            // On error, the retry span calls textTranslate directly with the same text, which
            // deletes the held record and shows loading again.
            if (isError) {
                statusAnim.cancelAnimation()
                statusAnim.setImageResource(R.drawable.error)
                statusText.text = SpanUtils.with(statusText)
                    .append(getString(R.string.translate_fail_prefix))
                    .append(getString(R.string.retry))
                    .setClickSpan(
                        Color.parseColor("#FF6477"),
                        true
                    ) { textTranslate(text) }
                    .create()
            } else {
                // The loading animation repeats without end until showResult or an error replaces
                // the status.
                statusAnim.setAnimation("loading.json")
                statusAnim.setRepeatCount(LottieDrawable.INFINITE)
                statusAnim.playAnimation()
                statusText.text = getString(R.string.translating)
            }
        }
    }

    /**
     * Languages are validated first so the dialog receives a source that has a voice. A non-empty
     * path is translated; an empty path only refocuses the input.
     */
    private fun showVoiceDialog() {
        validateLanguages()

        VoiceInputDialog(this, binding.langBar.fromLang) { path ->
            if (path.isNotEmpty()) {
                checkPayment(this@TranslateActivity) { paid ->
                    if (paid) {
                        FunReportSdk.getInstance().onEvent("pay_dj_s")
                    }
                    translateAudio(path)
                }
            } else {
                // After a 200 ms delay on the main looper, FocusInputTask focuses the input and
                // shows the keyboard.
                Handler(mainLooper).postDelayed(FocusInputTask(this), 200)
            }
        }.show()
    }


    /**
     * The held record is deleted before the request, so a failed audio translation still removes
     * the previous result. Failure only toasts and hides the loading view, leaving the earlier
     * card as it was.
     */
    private fun translateAudio(path: String) {
        deleteCurrentTranslate()
        showLoading(getString(R.string.translate_ing))
        BaiduTranslator.audioTranslate(
            path,
            binding.langBar.fromLang,
            binding.langBar.toLang,
            object : AudioTranslateCallback {
                override fun onSuccess(result: TranslationResult) {
                    hideLoading()
                    showResult(result.source, result.target, result.targetTTS)
                }

                override fun onFail() {
                    ToastUtils.showToast(R.string.audio_translate_fail)
                    hideLoading()
                }
            })
    }

    /**
     * Only the text and the target code are sent, and the source code returned in the callback is
     * not used. The held record is deleted before the request is made.
     */
    private fun textTranslate(text: String) {
        deleteCurrentTranslate()
        showStatus(text, false)
        BaiduTranslator.textTranslate(text, binding.langBar.toLang, object : TextTranslateCallback {
            override fun onResult(
                from: String,
                tolang: String,
                trans_result: List<TranslationSegment>
            ) {
                // The source shown is the text that was sent, so edits made during the request
                // don't pair with this result. Segments are joined with one space, so "Hello" and
                // "world" give "Hello world".
                showResult(text, trans_result.joinToString(" ") { it.target })
            }

            // The error status keeps the sent text and offers retry.
            override fun onFail() {
                showStatus(text, true)
            }

        })
    }

    /**
     * Keeps exactly one of clear and mic visible: clear when the input has text, mic when it is
     * empty. It reads binding.input rather than s, so the result is the same either way.
     */
    private class TextChangeWatcher(
        private val binding: ActivityTranslateBinding
    ) : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            val isEmpty = binding.input.text.toString().isNullOrEmpty()
            binding.clear.visibility = if (isEmpty) View.GONE else View.VISIBLE
            binding.mic.visibility = if (!isEmpty) View.GONE else View.VISIBLE
        }

        override fun afterTextChanged(s: Editable?) {}
    }

    /**
     * Holds the activity until the delayed run fires, then focuses its input and shows the
     * keyboard.
     */
    private class FocusInputTask(private val activity: TranslateActivity) : Runnable {
        override fun run() {
            activity.binding.input.requestFocus()
            KeyboardUtils.showSoftInput(activity.binding.input)
        }
    }
}
