/*
 * Shows a list of Translate7 phrases in a RecyclerView, with each row holding source text, its
 * translation and a play button. setTranslates replaces the whole backing list and redraws every
 * row. Binding only copies the two texts. The click listener is built once per holder; when
 * tapped, it looks up the row's current item, reports an event and speaks the translation, driving
 * the button's animation through start and stop callbacks.
 */
package com.tools.app.v7ui.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.`fun`.report.sdk.FunReportSdk
import com.tools.app.R
import com.tools.app.base.BaseViewHolderWithBinding
import com.tools.app.common.playSpeech
import com.tools.app.db.Translate7
import databinding.Phrase7Binding

class Phrase7Adapter : RecyclerView.Adapter<BaseViewHolderWithBinding<Phrase7Binding>>() {

    /**
     * Changed only through setTranslates, so the list and the adapter's notifications stay in
     * step.
     */
    private val translates = mutableListOf<Translate7>()

    override fun getItemCount(): Int = translates.size

    override fun onBindViewHolder(
        holder: BaseViewHolderWithBinding<Phrase7Binding>,
        position: Int
    ) {
        val translate = translates[position]
        with(holder.binding) {
            sourceText.text = translate.source
            translationText.text = translate.translation
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): BaseViewHolderWithBinding<Phrase7Binding> {
        val holder = BaseViewHolderWithBinding(
            Phrase7Binding.inflate(LayoutInflater.from(parent.context), parent, false)
        )
        
        // Set up play button click listener
        holder.binding.playView.setOnClickListener {
            FunReportSdk.getInstance().onEvent("text_dia_play")
            // Read at click time rather than captured at creation, because holders are recycled
            // across rows; it is -1 when the row is not currently bound, and the check skips that
            // case.
            val position = holder.bindingAdapterPosition
            if (position >= 0) {
                val translate = translates[position]
                
                // Speak the translation
                playSpeech(
                    translate,
                    translate.translation,
                    onPlayStart = {
                        // Start animation
                        holder.binding.playView.setAnimation("speak_v7.json")
                        holder.binding.playView.playAnimation()
                    },
                    onPlayStop = {
                        // Stop animation and show play icon
                        holder.binding.playView.cancelAnimation()
                        holder.binding.playView.setImageResource(R.drawable.img_text_play_v7)
                    }
                )
            }
        }
        return holder
    }

    fun setTranslates(list: List<Translate7>) {
        translates.clear()
        translates.addAll(list)
        notifyDataSetChanged()
    }
}
