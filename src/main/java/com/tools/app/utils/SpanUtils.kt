/*
 * Collects all text in one SpannableStringBuilder and remembers where the latest piece starts, so
 * each style call covers exactly that piece.
 */
package com.tools.app.utils

import android.graphics.Color
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.AbsoluteSizeSpan
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.ImageSpan
import android.text.style.ReplacementSpan
import android.graphics.Canvas
import android.graphics.Paint
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.dorbevel.great.translator.App

/**
 * Builds styled text piece by piece: append/space/image add a piece, and the set* calls style the
 * last piece added. create() returns the text, and also puts it on the TextView given to with().
 */
class SpanUtils() {
    private var textView: TextView? = null
    private val builder = SpannableStringBuilder()
    /**
     * Start offset of the most recent piece; after append("a").append("bc"), start is 1, so a
     * following set* call styles only "bc".
     */
    private var start = 0

    private fun piece(text: CharSequence): SpanUtils {
        start = builder.length
        builder.append(text)
        return this
    }

    private fun style(span: Any): SpanUtils {
        // EXCLUSIVE_EXCLUSIVE keeps text appended later from growing into this span.
        builder.setSpan(span, start, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return this
    }

    fun append(text: CharSequence): SpanUtils = piece(text)

    /** A blank of [px] pixels. */
    fun space(px: Int): SpanUtils = piece(" ").style(object : ReplacementSpan() {
        // Reserves px of width for the single space character, and draw paints nothing, so only a
        // gap shows.
        override fun getSize(paint: Paint, text: CharSequence?, start: Int, end: Int, fm: Paint.FontMetricsInt?) = px
        override fun draw(canvas: Canvas, text: CharSequence?, start: Int, end: Int, x: Float, top: Int, y: Int, bottom: Int, paint: Paint) {}
    })

    fun setSpace(px: Int): SpanUtils = space(px)

    fun image(resId: Int): SpanUtils {
        // Loads from the bound TextView's context, or from the application when there is none; if
        // no drawable comes back, nothing is added and later set* calls still style the previous
        // piece.
        val drawable = ContextCompat.getDrawable(textView?.context ?: App.instance, resId) ?: return this
        // ImageSpan draws the drawable within its bounds, so they are set to its own intrinsic
        // size.
        drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
        return piece(" ").style(ImageSpan(drawable, ImageSpan.ALIGN_BASELINE))
    }

    fun appendImage(resId: Int): SpanUtils = image(resId)

    fun setForegroundColor(color: Int): SpanUtils = style(ForegroundColorSpan(color))

    /** Font size of the last piece, in dp. */
    fun setFontSize(size: Int): SpanUtils = style(AbsoluteSizeSpan(size, true))

    fun setClickSpan(span: ClickableSpan): SpanUtils = style(span)

    fun setClickSpan(color: Int, underline: Boolean, onClick: (View) -> Unit): SpanUtils = style(object : ClickableSpan() {
        override fun onClick(widget: View) = onClick(widget)
        // The given color and underline setting replace the default link look.
        override fun updateDrawState(ds: TextPaint) {
            ds.color = color
            ds.isUnderlineText = underline
        }
    })

    fun create(): CharSequence {
        textView?.let { tv ->
            if (builder.getSpans(0, builder.length, ClickableSpan::class.java).isNotEmpty()) {
                tv.movementMethod = LinkMovementMethod.getInstance()
                tv.highlightColor = Color.TRANSPARENT
            }
            tv.text = builder
        }
        // This is the builder itself, so pieces added after create() also show up in the returned
        // text.
        return builder
    }

    companion object {
        @JvmStatic
        fun with(textView: TextView): SpanUtils = SpanUtils().also { it.textView = textView }
    }
}
