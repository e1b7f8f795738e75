/*
 * Binds one row of the document record list. Unlike the other bindings here, bind looks up every
 * child view and passes them to the constructor, so the constructor itself does no lookups.
 */
package com.tools.app.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.dorbevel.great.translator.R

/** Binding of item_doc_record with the field names of the document screen. */
class ItemDocRecordBinding private constructor(
    private val rootView: View,
    val titleText: TextView,
    val icon: ImageView,
    val langText: TextView,
    val sizeText: TextView,
    val downloadButton: View
) : ViewBinding {
    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): ItemDocRecordBinding =
            bind(inflater.inflate(R.layout.item_doc_record, parent, false).also { if (attachToParent) parent?.addView(it) })

        @JvmStatic
        fun bind(view: View) = ItemDocRecordBinding(
            view, view.findViewById(R.id.title_text), view.findViewById(R.id.icon), view.findViewById(R.id.lang_text),
            view.findViewById(R.id.size_text), view.findViewById(R.id.download_button)
        )
    }
}
