/*
 * Binds one cell of the picture translation list, a cover image and a count text, both looked up
 * once by id on the root. inflate creates the cell and passes it to bind, which only wraps a view
 * that already exists.
 */
package com.tools.app.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.tools.app.R

/** Binding of the layout item_pic_translation. */
class ItemPicTranslationBinding private constructor(private val rootView: View) : ViewBinding {
    val cover: ImageView = rootView.findViewById(R.id.cover)
    val count: TextView = rootView.findViewById(R.id.count)

    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater) = inflate(inflater, null, false)

        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): ItemPicTranslationBinding {
            // Inflating without attaching keeps the returned view the cell's root, so bind finds
            // the cover and count under it.
            val root = inflater.inflate(R.layout.item_pic_translation, parent, false)
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        @JvmStatic
        fun bind(view: View) = ItemPicTranslationBinding(view)
    }
}
