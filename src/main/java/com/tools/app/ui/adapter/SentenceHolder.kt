/*
 * Inflates the realtime row layout and finds its two text views once, so bind only sets text.
 * HistoryAdapter and StreamAdapter both make their rows here.
 */
package com.tools.app.ui.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tools.app.R

/** A row of the realtime screen: a sentence heard and its translation. */
class SentenceHolder(parent: ViewGroup) : RecyclerView.ViewHolder(
    LayoutInflater.from(parent.context).inflate(R.layout.item_realtime, parent, false)
) {
    private val source: TextView = itemView.findViewById(R.id.source)
    private val target: TextView = itemView.findViewById(R.id.target)

    /**
     * first goes to the source view and second to the target view.
     */
    fun bind(sentence: Pair<String, String>) {
        source.text = sentence.first
        target.text = sentence.second
    }
}
