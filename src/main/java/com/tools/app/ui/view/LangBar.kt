/*
 * Shows a source and a target language code, opens a language picker from either side and swaps
 * the pair with a button. Both clicks build a LanguagePickerDialog from a list chosen by type, and
 * the picked pair is written through the fromLang and toLang setters, which refresh the labels,
 * before the callback hears the final values. When function is non-empty, each tap first reports
 * an event named after it, carrying the pair as it was before the change. The type, function and
 * callback are only read when a tap happens, so they can be set at any time after construction.
 */
package com.tools.app.ui.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import com.`fun`.report.sdk.FunReportSdk
import com.tools.app.common.DataSource
import com.tools.app.common.displayName
import com.tools.app.common.dp
import com.tools.app.common.setOnClick
import com.tools.app.db.Language
import com.tools.app.ui.dialog.LanguagePickerDialog
import com.dorbevel.great.translator.R
import databinding.LangBarBinding

class LangBar : ConstraintLayout {

    private val binding: LangBarBinding

    private var type: Int = 0

    private var function: String = ""

    /**
     * Worked out again on every access, so a setType call takes effect on the next tap; type 0
     * joins both lists, while 2 and any value not listed get the dictionary list only.
     */
    private val languages: List<Language>
        get() = when (type) {
            0 -> DataSource.languages() + DataSource.dictionaryLanguages()
            1 -> DataSource.languages()
            3 -> DataSource.voiceLanguages()
            else -> DataSource.dictionaryLanguages()
        }

    var fromLang: String = "auto"
        set(value) {
            field = value
            binding.fromLangText.text = value.displayName()
        }

    var toLang: String = "en"
        set(value) {
            // The target never stays "auto": assigning "auto" stores and shows "en", and the
            // callbacks read this stored value.
            field = if (value == "auto") "en" else value
            binding.toLangText.text = field.displayName()
        }

    interface LanguageChangeCallback {
        fun onLanguageChanged(from: String, to: String)
    }

    private var languageChangeCallback: LanguageChangeCallback? = null

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null) : super(context, attrs) {
        // The layout is inflated into this view before binding, and binding must exist before the
        // setter calls at the end of the constructor, since those setters write the labels.
        inflate(context, R.layout.layout_lang_bar, this)
        binding = LangBarBinding.bind(this)

        setPadding(15.dp, 0, 15.dp, 0)
        
        // Setup click listeners
        setOnClick(arrayOf<View>(binding.fromLangText, binding.fromArrow)) {
            if (function.isNotEmpty()) {
                FunReportSdk.getInstance().onEvent("${function}_lang_from", mapOf("from" to fromLang, "to" to toLang))
            }
            // setShowAll is on only for type 0 and the grid is off only for type 3; the lambda
            // runs with the pair the user picked.
            LanguagePickerDialog(context, fromLang, toLang, languages) { f, t ->
                fromLang = f
                toLang = t
                // Reads the properties back after the setters, so a picked "auto" target reaches
                // the callback as "en".
                languageChangeCallback?.onLanguageChanged(fromLang, toLang)
            }
                .setShowAll(type == 0)
                .setIsFrom(true)
                .setShowGrid(type != 3)
                .show()
        }

        // Same flow as the source side, but reports the _lang_to event and opens the dialog with
        // setIsFrom(false).
        setOnClick(arrayOf<View>(binding.toLangText, binding.toArrow)) {
            if (function.isNotEmpty()) {
                FunReportSdk.getInstance().onEvent("${function}_lang_to", mapOf("from" to fromLang, "to" to toLang))
            }
            LanguagePickerDialog(context, fromLang, toLang, languages) { f, t ->
                fromLang = f
                toLang = t
                languageChangeCallback?.onLanguageChanged(fromLang, toLang)
            }
                .setShowAll(type == 0)
                .setIsFrom(false)
                .setShowGrid(type != 3)
                .show()
        }

        binding.exchangeButton.setOnClickListener { v ->
            exchangeLanguages(v)
        }

        // Initialize with defaults
        fromLang = "auto"
        // Going through the setters fills both labels, so a new bar shows auto and en before any
        // tap.
        toLang = "en"
    }

    /**
     * The event is reported with the pair as it was before the swap.
     */
    private fun exchangeLanguages(view: View?) {
        if (function.isNotEmpty()) {
            FunReportSdk.getInstance().onEvent("${function}_lang_exchange", mapOf("from" to fromLang, "to" to toLang))
        }

        // Example: auto→en becomes en→zh. The source takes the old target, and the target "auto"
        // becomes "en" in the setter before being replaced by "zh", or by "en" when the old target
        // was "zh" (auto→zh becomes zh→en). Without "auto", de→fr simply becomes fr→de.
        val tempFrom = fromLang
        val tempTo = toLang

        // Swap languages
        fromLang = tempTo
        // Assigning the old source to the target runs the target setter, so an old "auto" source
        // lands here as "en" first.
        toLang = tempFrom

        // Handle auto language case
        if (tempFrom == "auto") {
            toLang = if (tempTo == "zh") "en" else "zh" // Default target for auto
        }

        // Called once, with the pair after the auto handling above.
        languageChangeCallback?.onLanguageChanged(fromLang, toLang)
    }

    // Switches to the dark background with white text and lays the children out again
    fun applyDarkTheme() {
        binding.root.setBackgroundResource(R.drawable.bg_lang_bar_dark)
        binding.fromLangText.setTextColor(Color.WHITE)
        binding.toLangText.setTextColor(Color.WHITE)
        binding.fromArrow.setImageResource(R.drawable.arrow_down_white)
        binding.toArrow.setImageResource(R.drawable.arrow_down_white)
        // These assignments replace the layout params set by the XML layout for these three views,
        // so any constraint or margin not restated here is lost.
        binding.fromLangText.layoutParams = ConstraintLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        ).apply {
            startToStart = ConstraintLayout.LayoutParams.PARENT_ID
            topToTop = R.id.exchange
            bottomToBottom = R.id.exchange
        }
        // The new params only anchor the start of this view; its vertical position is not
        // constrained here.
        binding.exchangeButton.layoutParams = ConstraintLayout.LayoutParams(30.dp, 30.dp).apply {
            startToEnd = R.id.from_lang
            marginStart = 20.dp
        }
        binding.toLangText.layoutParams = ConstraintLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        ).apply {
            startToEnd = R.id.exchange
            topToTop = R.id.exchange
            bottomToBottom = R.id.exchange
            marginStart = 10.dp
        }
    }

    /**
     * Enabling or disabling a ViewGroup does not pass down to its children, so every clickable
     * child is set by hand.
     */
    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        binding.fromLangText.isEnabled = enabled
        binding.fromArrow.isEnabled = enabled
        binding.toLangText.isEnabled = enabled
        binding.toArrow.isEnabled = enabled
        binding.exchangeButton.isEnabled = enabled
    }

    /**
     * Gives callers direct access to the child views, for example to restyle them.
     */
    fun getViewBinding(): LangBarBinding {
        return binding
    }

    fun setFunction(func: String) {
        function = func
    }

    fun setLanguageChangeCallback(callback: LanguageChangeCallback) {
        languageChangeCallback = callback
    }

    fun setType(type: Int) {
        this.type = type
    }
}
