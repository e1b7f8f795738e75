/*
 * A ConstraintLayout title bar holding a back button, a title and a right-hand text. Styled
 * attributes are applied once, during construction. Unset attributes read as 0, and the icon and
 * both text colors then keep their layout defaults. The background color is applied even when it
 * is 0. Back taps call onBackPressed only when the context is an Activity, and the public setters
 * change the bar afterwards.
 */
package com.dorbevel.great.translator.view

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.tools.app.base.R
import basebinding.TitleBarBinding

class TitleBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    private lateinit var binding: TitleBarBinding;

    init {
        binding = TitleBarBinding.inflate(LayoutInflater.from(context), this);
        applyAttributes(context, attrs, defStyleAttr)
    }


    private fun applyAttributes(context: Context, attrs: AttributeSet?, defStyleAttr: Int) {

        val typedArray =
            context.obtainStyledAttributes(attrs, R.styleable.TitleBar, defStyleAttr, 0);

        // When bg_color is unset this is 0, which makes the bar transparent rather than keeping a
        // layout background.
        val backgroundColor = typedArray.getColor(R.styleable.TitleBar_bg_color, 0);
        setBackgroundColor(backgroundColor);

        val resId = typedArray.getResourceId(R.styleable.TitleBar_left_icon, 0);
        // A resource id of 0 means no left_icon was given, so the layout's own back icon stays.
        if (resId > 0) {
            binding.backButton.setImageResource(resId);
        }
        // getString returns null for an unset attribute, and a TextView shows null as empty text.
        binding.title.setText(typedArray.getString(R.styleable.TitleBar_title));
        binding.rightText.setText(typedArray.getString(R.styleable.TitleBar_right_text));

        // 0 means the attribute was not set; opaque colors are negative ints
        val rightTextColor = typedArray.getColor(R.styleable.TitleBar_right_text_color, 0);
        if (rightTextColor != 0) {
            binding.rightText.setTextColor(rightTextColor);
        }

        val titleTextColor = typedArray.getColor(R.styleable.TitleBar_title_text_color, 0);
        if (titleTextColor != 0) {
            binding.title.setTextColor(titleTextColor);
        }

        typedArray.recycle();

        // The listener keeps the constructor's context. If that context is a wrapper rather than
        // an Activity, the check below fails and the tap is ignored.
        binding.backButton.setOnClickListener({ onBackClick (context) });
    }

    private fun onBackClick( context: Context ) {
        if ( context is Activity) {
            context.onBackPressed();
        }
    }

    fun setBackVisible(visible: Boolean) {
        binding.backButton.visibility = if (visible) View.VISIBLE else View.GONE;
    }

    fun setRightText(string: String) {
        binding.rightText.setText(string);
    }

    fun setRightTextClick( listener: View.OnClickListener) {
        binding.rightText.setOnClickListener(listener);
    }

    /**
     * This overload takes a string resource id, and the CharSequence overload below takes literal
     * text.
     */
    fun setTitle(resId: Int) {
        binding.title.setText(resId);
    }

    fun setTitleBackground(resId: Int) {
        binding.title.setBackgroundResource(resId);
    }

    fun setTitle(title: CharSequence) {
        binding.title.setText(title);
    }

}
