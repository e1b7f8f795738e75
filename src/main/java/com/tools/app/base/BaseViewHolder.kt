package com.tools.app.base

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * A view holder that hands itself to [onCreated] once, when it is created.
 */
open class BaseViewHolder(itemView: View, onCreated: (BaseViewHolder) -> Unit) : RecyclerView.ViewHolder(itemView) {
    init {
        onCreated(this)
    }
}
