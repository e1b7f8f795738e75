package com.tools.app.v7ui.adapter

import databinding.ChatHolder

// Starts the speak animation of the text item
internal class TextPlayLambda(private val holder: ChatHolder) : () -> Unit {
    override fun invoke() {
        // Reloaded on every play, because the stop callback swaps in a static image.
        holder.text.playView.setAnimation("speak_v7.json")
        holder.text.playView.playAnimation()
    }
}
