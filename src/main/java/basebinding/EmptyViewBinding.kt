/*
 * Binds the views that the <merge> layout empty_view adds into a host group. A merge layout has no
 * root of its own, so the host group is the binding's root.
 */
package basebinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.tools.app.base.R

/** Binding of the <merge> layout empty_view. */
class EmptyViewBinding private constructor(private val rootView: ViewGroup) : ViewBinding {
    val icon: ImageView = rootView.findViewById(R.id.icon)
    val tips: TextView = rootView.findViewById(R.id.tips)
    val retryButton: TextView = rootView.findViewById(R.id.retry_button)

    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup): EmptyViewBinding {
            // A merge layout can only be inflated into a parent and attached to it; its children
            // become the parent's children.
            inflater.inflate(R.layout.empty_view, parent)
            return bind(parent)
        }

        @JvmStatic
        fun bind(view: View) = EmptyViewBinding(view as ViewGroup)
    }
}
