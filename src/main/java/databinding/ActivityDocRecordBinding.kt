/*
 * View binding for activity_doc_record. bind looks up each child view by id and passes them, in
 * order, to the private constructor, which only stores them.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.dorbevel.great.translator.R
import com.dorbevel.great.translator.view.LoadingView
import com.dorbevel.great.translator.view.TitleBar

/** Binding of activity_doc_record, the document record list. */
class ActivityDocRecordBinding private constructor(
    private val rootView: View,
    val titleBar: TitleBar,
    val editButton: TextView,
    val recyclerView: RecyclerView,
    val empty: View,
    val loadingView: LoadingView,
    val deleteGroup: View,
    val deleteSelectedButton: View,
    val deleteAllButton: View
) : ViewBinding {
    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): ActivityDocRecordBinding =
            bind(inflater.inflate(R.layout.activity_doc_record, null, false))

        @JvmStatic
        fun bind(view: View) = ActivityDocRecordBinding(
            view, view.findViewById(R.id.title_bar), view.findViewById(R.id.edit_button), view.findViewById(R.id.recycler_view),
            view.findViewById(R.id.empty), view.findViewById(R.id.loading_view), view.findViewById(R.id.delete_group),
            view.findViewById(R.id.delete_selected_button), view.findViewById(R.id.delete_all_button)
        )
    }
}
