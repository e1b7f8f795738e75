/*
 * Keeps finished sentence pairs in arrival order and binds each to a SentenceHolder, the row type
 * it shares with StreamAdapter.
 */
package com.tools.app.ui.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/** The finished sentences of the realtime screen (source to translation), oldest first. */
class HistoryAdapter : RecyclerView.Adapter<SentenceHolder>() {
    private val items = mutableListOf<Pair<String, String>>()

    /**
     * Items are only appended, so one insert notice at the new last index is enough.
     */
    fun addItem(item: Pair<String, String>) {
        items += item
        notifyItemInserted(items.size - 1)
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = SentenceHolder(parent)

    override fun onBindViewHolder(holder: SentenceHolder, position: Int) = holder.bind(items[position])
}
