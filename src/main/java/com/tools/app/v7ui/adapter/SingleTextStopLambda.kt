/*
 * Cancels the single-text play view's animation and puts back its static play icon whenever
 * invoked.
 */
package com.tools.app.v7ui.adapter

import com.tools.app.R
import databinding.ChatHolder

internal class SingleTextStopLambda(private val holder: ChatHolder) : () -> Unit {
    override fun invoke() {
        holder.singleText.playView.cancelAnimation()
        holder.singleText.playView.setImageResource(R.drawable.img_text_play_v7)
    }
}
