/*
 * A flashcard-style practice screen for a list of Translate7 words. start() fills the shared
 * pendingItems list and launches the activity, and on creation mData takes its own copy of that
 * list. Each round works through items one word at a time, showing the meaning and hiding the word
 * until the user reveals it. Words revealed during a round go into forgotItems. After the last
 * word, a result panel inflated from a stub shows the score and offers another round with only the
 * forgotten words or with all words, which loadItems resets.
 */
package com.dorbevel.great.translator.z.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import com.tools.app.R
import com.tools.app.base.BaseActivity
import com.tools.app.common.extraKey
import com.tools.app.common.speak
import com.tools.app.db.Translate7
import com.tools.app.utils.SpanUtils
import databinding.PracticeBinding
import databinding.PracticeResultBinding

class PracticeV7 : BaseActivity() {

    private val binding by lazy { PracticeBinding.inflate(layoutInflater) }
    private var resultBinding: PracticeResultBinding? = null
    /**
     * Reading this lazily copies pendingItems into a separate list, so a later start() that
     * refills pendingItems does not change the words this screen has already read.
     */
    private val mData by lazy { pendingItems.toMutableList() }
    private var index = 0
    /**
     * Words of the current round; index points into this list.
     */
    private val items = mutableListOf<Translate7>()
    private val forgotItems = mutableListOf<Translate7>()

    /**
     * Resets the round: items is filled from words before forgotItems is cleared. That order
     * matters when words is forgotItems itself, because clearing it first would start an empty
     * round.
     */
    private fun loadItems(words: List<Translate7> = mData) {
        items.clear()
        items += words
        index = 0
        forgotItems.clear()
        binding.mainLayout.visibility = View.VISIBLE
        binding.progressBar.max = items.size
        binding.totalText.text = "/${items.size}"
        // Null until the first result screen has been shown; on a replay this hides the panel
        // again.
        resultBinding?.root?.visibility = View.GONE
        showCurrentItem()
    }

    private fun setupViews() {
        binding.titleText.text = intent.getStringExtra(extraKey()) ?: ""
        binding.backButton.setOnClickListener(::onBackClick)
        binding.closeButton.setOnClickListener(::onCloseClick)
        binding.nextButton.setOnClickListener(::onNextClick)
        binding.showAnswerButton.setOnClickListener { onShowAnswerClick(binding, it) }
        binding.next.setOnClickListener(::onSkipClick)
    }

    private fun onBackClick(view: View) {
        finish()
    }

    private fun onCloseClick(view: View) {
        finish()
    }

    private fun onNextClick(view: View) {
        // On the last word this ends the round instead of moving on. For 3 items, lastIndex is 2,
        // so the tap at index 2 shows the result.
        if (items.lastIndex == index) {
            showResult()
        } else {
            index++
            showCurrentItem()
        }
    }

    // Revealing the answer counts the current word as forgotten, once however often it is tapped
    private fun onShowAnswerClick(practiceBinding: PracticeBinding, view: View) {
        practiceBinding.next.visibility = View.VISIBLE
        practiceBinding.target.visibility = View.VISIBLE
        practiceBinding.speakTarget.visibility = View.VISIBLE
        items.getOrNull(index)?.let { if (it !in forgotItems) forgotItems.add(it) }
    }

    private fun onSkipClick(view: View) {
        if (items.lastIndex == index) {
            showResult()
        } else {
            index++
            showCurrentItem()
        }
    }

    /**
     * Hides the practice layout and shows the score panel for the round that just ended.
     */
    private fun showResult() = binding.mainLayout.run {
        visibility = View.GONE
        // The stub can be inflated only once, so later rounds reuse the stored binding.
        if (resultBinding == null) {
            binding.resultStub.inflate()
            resultBinding = PracticeResultBinding.bind(this@PracticeV7.findViewById(R.id.result))
        }
        resultBinding?.apply {
            root.visibility = View.VISIBLE

            val itemsCount   = items.size
            val forgotCount  = forgotItems.size
            val correctCount = itemsCount - forgotCount

            // Integer division truncates: with 9 words and 2 forgotten, 100 * 7 / 9 gives 77%.
            percentText.text = "${(100 * correctCount) / itemsCount}%"
            correctText.text = SpanUtils().append("${correctCount}")
                .append("/${itemsCount}" + getString(R.string.word))
                .setForegroundColor(Color.BLACK)
                .create()
            wrongText.text = SpanUtils().append("${forgotCount}")
                .append("/${itemsCount}" + getString(R.string.word))
                .setForegroundColor(Color.BLACK)
                .create()

            practiceForgot.setOnClickListener(::onPracticeForgotClick)
            // Hidden when nothing was forgotten, so a forgotten-only round never starts with an
            // empty list.
            practiceForgot.visibility = if (forgotItems.isNotEmpty()) View.VISIBLE else View.GONE
            practiceAll.setOnClickListener(::onPracticeAllClick)
        }
    }

    private fun onPracticeForgotClick(view: View) {
        loadItems(forgotItems)
    }

    private fun onPracticeAllClick(view: View) {
        loadItems(mData)
    }


    /**
     * Does nothing if index is out of range. Otherwise it fills in the word and meaning and hides
     * the answer and speak controls for the new word.
     */
    private fun showCurrentItem() {
        items.getOrNull(index)?.let { translate7 ->
            binding.progressBar.progress = index + 1
            binding.indexText.text = "${index + 1}"
            binding.target.text = translate7.word
            binding.meaningText.text = translate7.meaning
            //状态重置
            binding.next.visibility = View.GONE
            binding.target.visibility = View.GONE
            binding.speakTarget.visibility = View.GONE
            // Rebound for each word so the speak button uses the word now shown, not one from an
            // earlier step.
            binding.speakTarget.setOnClickListener { onSpeakClick(translate7,binding,it) }
        }
    }

    private fun onSpeakClick(
        translate7: Translate7,
        practiceBinding: PracticeBinding,
        view: View
    ) {
        // The first lambda sets and plays the speaking animation, and the trailing one cancels it
        // and restores the static play icon.
        translate7.speak(translate7.word, {
            practiceBinding.speakTarget.setAnimation("speak_v7.json")
            practiceBinding.speakTarget.playAnimation()
            }
        ) {
            practiceBinding.speakTarget.cancelAnimation()
            practiceBinding.speakTarget.setImageResource(R.drawable.img_text_play_v7)
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Leaves before setContentView when there are no words to practise.
        if (mData.isEmpty()) {
            finish()
            return
        }
        setContentView(binding.root)
        setupViews()
        loadItems()
    }

    override fun onDestroy() {
        // Drops the handed-over words so the shared list does not hold them after the screen
        // closes; a screen recreated for a configuration change reads them again.
        if (isFinishing) pendingItems.clear()
        super.onDestroy()
    }

    override fun isImmersiveEnabled(): Boolean = true

    companion object {
        // Words handed over by start() to the activity being launched
        private val pendingItems = mutableListOf<Translate7>()

        /**
         * Returns the live shared list rather than a copy.
         */
        fun getPendingItems(): List<Translate7> = pendingItems

        fun start(context: Context, groupTitle: String, data: List<Translate7>) {
            // Replaces any words left from an earlier launch.
            pendingItems.clear()
            pendingItems.addAll(data)
            val intent = Intent(context, PracticeV7::class.java).putExtra(extraKey(), groupTitle)
            context.startActivity(intent)
        }
    }
}
