package com.tools.app.ui.adapter

import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.tools.app.base.BaseViewHolderWithBinding

/**
 * An adapter over [items] whose rows are bindings, with an edit mode and a set of selected items.
 * Callers that change [items] directly send the matching notify call themselves.
 */
abstract class BaseBindingAdapter<VB : ViewBinding, T> : RecyclerView.Adapter<BaseViewHolderWithBinding<VB>>() {
    val items = mutableListOf<T>()
    val selectedItems = mutableSetOf<T>()

    /** Switching rebinds every row, so the check marks follow. */
    var isEditMode = false
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    fun getItem(position: Int) = items[position]

    fun clearSelection() {
        selectedItems.clear()
        notifyDataSetChanged()
    }

    fun setData(list: List<T>) {
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

    fun addData(list: List<T>) {
        val start = items.size
        items.addAll(list)
        notifyItemRangeInserted(start, list.size)
    }

    override fun getItemCount() = items.size
}
