/*
 * Binds layout history: a TabLayout and a ViewPager2, looked up once at construction. Nothing here
 * links the tabs to the pager.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewbinding.ViewBinding
import androidx.viewpager2.widget.ViewPager2
import com.dorbevel.great.translator.R
import com.google.android.material.tabs.TabLayout

/** Binding of the layout history. */
class HistoryBinding private constructor(private val rootView: View) : ViewBinding {
    val tabLayout: TabLayout = rootView.findViewById(R.id.tab_layout)
    val pager: ViewPager2 = rootView.findViewById(R.id.pager)

    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater) = inflate(inflater, null, false)

        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            bind(inflater.inflate(R.layout.history, parent, false).also { if (attachToParent) parent?.addView(it) })

        @JvmStatic
        fun bind(view: View) = HistoryBinding(view)
    }
}
