/*
 * Gives typed access to the views that the <merge> layout title_bar places in a host group. The
 * host group is the binding's root, and bind works on any group that already holds those views.
 */
package basebinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.tools.app.base.R

/** Binding of the <merge> layout title_bar. */
class TitleBarBinding private constructor(private val rootView: ViewGroup) : ViewBinding {
    val backButton: ImageView = rootView.findViewById(R.id.back_button)
    val title: TextView = rootView.findViewById(R.id.title)
    val rightText: TextView = rootView.findViewById(R.id.right_text)

    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup): TitleBarBinding {
            inflater.inflate(R.layout.title_bar, parent)
            return bind(parent)
        }

        @JvmStatic
        fun bind(view: View) = TitleBarBinding(view as ViewGroup)
    }
}
