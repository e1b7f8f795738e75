/*
 * Each row picks one of the holder's layouts by ChatBean type, together with that layout's play
 * and stop callbacks, and binds the same fields into it; add() appends one message and animates
 * only that row.
 */
package com.tools.app.v7ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import bean.ChatBean
import com.tools.app.R
import com.tools.app.audio.AudioPlayer
import com.tools.app.common.speak
import com.tools.app.db.Translate
import databinding.ChatHolder

/**
 * The chat's messages. The play view of a row speaks the translation; the voice row's icon plays
 * the recording.
 */
class ChatAdapter(private val items: MutableList<ChatBean>) : RecyclerView.Adapter<ChatHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ChatHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_chat, parent, false))

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: ChatHolder, position: Int) {
        val bean = items[position]
        // Any type other than the three listed falls back to the plain text layout.
        val (row, onPlay, onStop) = when (bean.type) {
            ChatBean.TYPE_SINGLE_TEXT -> Triple(holder.singleText, SingleTextPlayLambda(holder), SingleTextStopLambda(holder))
            ChatBean.TYPE_MULTI_TEXT -> Triple(holder.multiText, MultiTextPlayLambda(holder), MultiTextStopLambda(holder))
            ChatBean.TYPE_VOICE -> Triple(holder.voice, VoicePlayLambda(holder), VoiceStopLambda(holder))
            else -> Triple(holder.text, TextPlayLambda(holder), TextStopLambda(holder))
        }
        holder.show(row)
        row.sourceText.text = bean.source
        // Single-text rows show only the translation.
        row.sourceText.visibility = if (bean.type == ChatBean.TYPE_SINGLE_TEXT) View.GONE else View.VISIBLE
        row.targetText.text = bean.target
        // The duration is followed by a double-quote mark, so 5 shows as 5".
        row.durationText.text = "${bean.duration}\""
        row.playView.setImageResource(R.drawable.img_text_play_v7)
        row.playView.setOnClickListener {
            // A new Translate carries just the text and target language to be spoken.
            speak(Translate().apply { target = bean.target; toLang = bean.toLang }, onPlay, onStop)
        }
        // Set on every bind, whatever the row's type.
        holder.voice.icon.setOnClickListener {
            holder.voice.icon.setImageResource(R.drawable.ic_voice_playing_v7)
            AudioPlayer.play(bean.path, VoicePlayStopListener(holder))
        }
    }

    fun add(bean: ChatBean) {
        items.add(bean)
        // Only the new last position is notified, so the rows already shown are not rebound.
        notifyItemInserted(items.size - 1)
    }
}
