/*
 * Binds layout popup_menu: copy and delete buttons, found once at construction.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewbinding.ViewBinding
import com.dorbevel.great.translator.R

/** Binding of the layout popup_menu. */
class PopupMenuBinding private constructor(private val rootView: View) : ViewBinding {
    val copyButton: View = rootView.findViewById(R.id.copy_button)
    val deleteButton: View = rootView.findViewById(R.id.delete_button)

    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater) = inflate(inflater, null, false)

        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            bind(inflater.inflate(R.layout.popup_menu, parent, false).also { if (attachToParent) parent?.addView(it) })

        @JvmStatic
        fun bind(view: View) = PopupMenuBinding(view)
    }
}
