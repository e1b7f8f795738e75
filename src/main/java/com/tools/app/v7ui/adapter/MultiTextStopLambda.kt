/*
 * Cancels the multi-text play view's animation and puts back its static play icon, undoing the
 * matching play lambda.
 */
package com.tools.app.v7ui.adapter

import com.tools.app.R
import databinding.ChatHolder

internal class MultiTextStopLambda(private val holder: ChatHolder) : () -> Unit {
    override fun invoke() {
        holder.multiText.playView.cancelAnimation()
        holder.multiText.playView.setImageResource(R.drawable.img_text_play_v7)
    }
}
