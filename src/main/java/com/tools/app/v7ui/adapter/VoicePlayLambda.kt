/*
 * Starts the speak_v7.json animation on the voice item's play view whenever invoked.
 */
package com.tools.app.v7ui.adapter

import databinding.ChatHolder

internal class VoicePlayLambda(private val holder: ChatHolder) : () -> Unit {
    override fun invoke() {
        holder.voice.playView.setAnimation("speak_v7.json")
        holder.voice.playView.playAnimation()
    }
}
