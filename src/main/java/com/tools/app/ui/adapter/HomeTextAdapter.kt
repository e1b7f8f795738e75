package com.tools.app.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tools.app.db.Translate
import com.tools.app.ui.TranslateActivity

/** A two-line row: [title] over [subtitle]; a tap runs [open]. [time] orders rows of several kinds. */
class LineItem(val title: CharSequence, val subtitle: CharSequence, val time: Long, val open: (Context) -> Unit)

/** Lists [LineItem]s, each in a two-line row. */
open class LineAdapter : RecyclerView.Adapter<LineAdapter.Holder>() {
    private val items = mutableListOf<LineItem>()

    fun setItems(list: List<LineItem>) {
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_2, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        holder.title.text = item.title
        holder.subtitle.text = item.subtitle
        holder.itemView.setOnClickListener { item.open(it.context) }
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(android.R.id.text1)
        val subtitle: TextView = view.findViewById(android.R.id.text2)
    }
}

/** The recent text records of the translate screen; a tap opens the record. */
class HomeTextAdapter : LineAdapter() {
    fun setData(list: List<Translate>) = setItems(list.map { it.toLineItem() })
}

/** A text record as a row; a tap opens it in the translate screen. */
fun Translate.toLineItem() = LineItem(source, target, createTime) { TranslateActivity.startWithTranslate(it, this) }
