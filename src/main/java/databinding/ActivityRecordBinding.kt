/*
 * View binding for activity_record whose properties look up the title bar, refresh wrapper, list,
 * empty view and the edit, delete and share controls once, in the constructor.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewbinding.ViewBinding
import com.dorbevel.great.translator.R
import com.dorbevel.great.translator.view.TitleBar

/** Binding of the layout activity_record. */
class ActivityRecordBinding private constructor(private val rootView: View) : ViewBinding {
    val titleBar: TitleBar = rootView.findViewById(R.id.title_bar)
    val editButton: View = rootView.findViewById(R.id.edit_button)
    /**
     * Wraps the list, and its lookup by id must find a SwipeRefreshLayout, as the property's type
     * demands.
     */
    val refreshLayout: SwipeRefreshLayout = rootView.findViewById(R.id.refresh_layout)
    val recyclerView: RecyclerView = rootView.findViewById(R.id.recycler_view)
    val empty: View = rootView.findViewById(R.id.empty)
    val deleteGroup: View = rootView.findViewById(R.id.delete_group)
    val deleteAll: View = rootView.findViewById(R.id.delete_all)
    val deleteSelected: View = rootView.findViewById(R.id.delete_selected)
    val shareButton: View = rootView.findViewById(R.id.share_button)

    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater) = inflate(inflater, null, false)

        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            bind(inflater.inflate(R.layout.activity_record, parent, false).also { if (attachToParent) parent?.addView(it) })

        @JvmStatic
        fun bind(view: View) = ActivityRecordBinding(view)
    }
}
