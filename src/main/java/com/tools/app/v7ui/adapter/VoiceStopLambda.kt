/*
 * Cancels the voice play view's animation and shows its static play icon again whenever invoked.
 */
package com.tools.app.v7ui.adapter

import com.tools.app.R
import databinding.ChatHolder

internal class VoiceStopLambda(private val holder: ChatHolder) : () -> Unit {
    override fun invoke() {
        holder.voice.playView.cancelAnimation()
        holder.voice.playView.setImageResource(R.drawable.img_text_play_v7)
    }
}
