/*
 * Resets the voice item's icon to its play image when AudioPlayer reports that playback stopped.
 */
package com.tools.app.v7ui.adapter

import com.tools.app.R
import com.tools.app.audio.AudioPlayer
import databinding.ChatHolder

class VoicePlayStopListener(
    private val holder: ChatHolder
) : AudioPlayer.OnPlayStopListener {
    override fun onPlayStopped() {
        holder.voice.icon.setImageResource(R.drawable.ic_voice_play_v7)
    }
}
