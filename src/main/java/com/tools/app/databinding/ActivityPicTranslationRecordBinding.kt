/*
 * Binds the translation record screen's layout: its list, clear control, empty view and refresh
 * layout are looked up by id once, when the binding is built. The inflate overloads create the
 * tree and hand it to bind, which wraps an existing view without inflating.
 */
package com.tools.app.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.tools.app.R

/** Binding of the layout activity_pic_translation_record. */
class ActivityPicTranslationRecordBinding private constructor(private val rootView: View) : ViewBinding {
    val recyclerView: RecyclerView = rootView.findViewById(R.id.recycler_view)
    val clear: View = rootView.findViewById(R.id.clear)
    val empty: View = rootView.findViewById(R.id.empty)
    val refreshLayout: View = rootView.findViewById(R.id.refresh_layout)

    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater) = inflate(inflater, null, false)

        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): ActivityPicTranslationRecordBinding {
            val root = inflater.inflate(R.layout.activity_pic_translation_record, parent, false)
            // The root is added by hand because inflating with attachToRoot true would return the
            // parent rather than the new root, and bind needs the root.
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        @JvmStatic
        fun bind(view: View) = ActivityPicTranslationRecordBinding(view)
    }
}
