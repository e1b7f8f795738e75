/*
 * Binds layout item_doc_record, but all views are found in bind and passed into the constructor.
 * Several fields differ from their ids: title is title_text, subtitle is lang_text, size is
 * size_text and download is download_button.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.dorbevel.great.translator.R

/** Binding of item_doc_record with the field names of the record screen. */
class ItemDocRecordBinding private constructor(
    private val rootView: View,
    val title: TextView,
    val icon: ImageView,
    val subtitle: TextView,
    val size: TextView,
    val download: View,
    val check: ImageView
) : ViewBinding {
    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): ItemDocRecordBinding =
            bind(inflater.inflate(R.layout.item_doc_record, parent, false).also { if (attachToParent) parent?.addView(it) })

        @JvmStatic
        fun bind(view: View) = ItemDocRecordBinding(
            view, view.findViewById(R.id.title_text), view.findViewById(R.id.icon), view.findViewById(R.id.lang_text),
            view.findViewById(R.id.size_text), view.findViewById(R.id.download_button), view.findViewById(R.id.check)
        )
    }
}
