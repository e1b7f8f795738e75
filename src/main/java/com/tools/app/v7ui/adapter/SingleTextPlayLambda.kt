/*
 * Starts the speak_v7.json animation on the single-text item's play view whenever invoked.
 */
package com.tools.app.v7ui.adapter

import databinding.ChatHolder

internal class SingleTextPlayLambda(private val holder: ChatHolder) : () -> Unit {
    override fun invoke() {
        holder.singleText.playView.setAnimation("speak_v7.json")
        holder.singleText.playView.playAnimation()
    }
}
