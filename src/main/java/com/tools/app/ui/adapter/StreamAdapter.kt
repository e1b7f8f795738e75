package com.tools.app.ui.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/** The live sentence of the realtime screen: one row from the first result on, replaced by each update. */
class StreamAdapter : RecyclerView.Adapter<SentenceHolder>() {
    private var item: Pair<String, String>? = null

    fun update(source: String, target: String) {
        val first = item == null
        item = source to target
        if (first) notifyItemInserted(0) else notifyItemChanged(0)
    }

    override fun getItemCount() = if (item == null) 0 else 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = SentenceHolder(parent)

    override fun onBindViewHolder(holder: SentenceHolder, position: Int) = holder.bind(item!!)
}
