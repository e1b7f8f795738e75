/*
 * Starts the speak_v7.json animation on the multi-text item's play view whenever this object is
 * invoked.
 */
package com.tools.app.v7ui.adapter

import databinding.ChatHolder

internal class MultiTextPlayLambda(private val holder: ChatHolder) : () -> Unit {
    override fun invoke() {
        holder.multiText.playView.setAnimation("speak_v7.json")
        holder.multiText.playView.playAnimation()
    }
}
