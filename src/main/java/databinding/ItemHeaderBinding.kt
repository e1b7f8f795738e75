/*
 * Binds layout item_header, whose root view is itself the TextView title, so getRoot returns that
 * same view.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.dorbevel.great.translator.R

/** Binding of item_header: a header row that is one TextView. */
class ItemHeaderBinding private constructor(val title: TextView) : ViewBinding {
    override fun getRoot(): View = title

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): ItemHeaderBinding =
            bind(inflater.inflate(R.layout.item_header, parent, false).also { if (attachToParent) parent?.addView(it) })

        @JvmStatic
        fun bind(view: View) = ItemHeaderBinding(view as TextView)
    }
}
