/*
 * Binds the children that layout_lang_bar merges into its host: two language labels with arrows,
 * and an exchange button. The views are found in bind and handed to the constructor. The binding's
 * root is the host view, since a merge layout has no root of its own.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.dorbevel.great.translator.R

/** Binding of layout_lang_bar (a merge layout: the root is the LangBar). */
class LangBarBinding private constructor(
    private val rootView: View,
    val fromLangText: TextView,
    val fromArrow: ImageView,
    val exchangeButton: ImageView,
    val toLangText: TextView,
    val toArrow: ImageView,
) : ViewBinding {
    override fun getRoot() = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup): LangBarBinding {
            // A merge layout can only be inflated into an existing parent with attachToRoot true,
            // which this two-argument call implies for a non-null parent. The call returns parent,
            // so bind is given parent directly.
            inflater.inflate(R.layout.layout_lang_bar, parent)
            return bind(parent)
        }

        @JvmStatic
        fun bind(view: View) = LangBarBinding(
            view,
            view.findViewById(R.id.from_lang),
            view.findViewById(R.id.from_arrow),
            view.findViewById(R.id.exchange),
            view.findViewById(R.id.to_lang),
            view.findViewById(R.id.to_arrow),
        )
    }
}
