/*
 * A ConstraintLayout showing an icon, a tips text and a retry button. The icon and text come from
 * styled attributes, with built-in fallbacks, and button taps go to an optional callback.
 * Registering the callback also sets whether the button is shown.
 */
package com.dorbevel.great.translator.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.tools.app.base.R
import basebinding.EmptyViewBinding

class EmptyView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    private lateinit var binding: EmptyViewBinding;

    init {
        binding = EmptyViewBinding.inflate(LayoutInflater.from(context), this);
        // Attributes are resolved against defStyleAttr, so a theme style can supply the icon and
        // text when the XML tag omits them.
        val typedArray =
            context.obtainStyledAttributes(attrs, R.styleable.EmptyView, defStyleAttr, 0);
        binding.icon.setImageResource(
            typedArray.getResourceId(
                R.styleable.EmptyView_empty_icon,
                R.drawable.empty
            )
        );
        binding.tips.setText(
            typedArray.getResourceId(
                R.styleable.EmptyView_empty_text,
                R.string.empty_no_data_tips
            )
        );
        typedArray.recycle();

        binding.retryButton.setOnClickListener ({invokeRetry()})
    }

    private fun invokeRetry() {
        // A tap with no registered listener does nothing.
        retryListener?.let { it() }
    }

    private var retryListener: (() -> Unit)? = null;

    fun setOnRetryListener(listener: (() -> Unit)?) {
        // Passing null both hides the button and clears the callback, so a hidden button never has
        // a stale action.
        binding.retryButton.visibility = if (listener != null) View.VISIBLE else View.GONE
        retryListener = listener
    }

    fun setIcon(resId: Int) {
        binding.icon.setImageResource(resId);
    }

    fun setButtonText(str: String) {
        binding.retryButton.setText(str);
    }

    fun setTips(str: String) {
        binding.tips.setText(str);
    }

    fun setTipsColor(color: Int) {
        binding.tips.setTextColor(color);
    }
}
