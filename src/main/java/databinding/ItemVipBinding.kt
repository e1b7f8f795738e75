/*
 * Binds layout item_vip, a row with a badge view and a plan button, both found once at
 * construction.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.dorbevel.great.translator.R

/** Binding of item_vip. */
class ItemVipBinding private constructor(private val rootView: View) : ViewBinding {
    val badge: View = rootView.findViewById(R.id.badge)
    val planButton: TextView = rootView.findViewById(R.id.plan_button)

    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater) = inflate(inflater, null, false)

        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            bind(inflater.inflate(R.layout.item_vip, parent, attachToParent))

        @JvmStatic
        fun bind(view: View) = ItemVipBinding(view)
    }
}
