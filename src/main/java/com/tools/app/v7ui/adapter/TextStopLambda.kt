package com.tools.app.v7ui.adapter

import com.tools.app.R
import databinding.ChatHolder

// Stops the speak animation of the text item
internal class TextStopLambda(private val holder: ChatHolder) : () -> Unit {
    override fun invoke() {
        // Stops the animation first; the image then stays until the next play.
        holder.text.playView.cancelAnimation()
        holder.text.playView.setImageResource(R.drawable.img_text_play_v7)
    }
}
