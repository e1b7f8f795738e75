/*
 * Binds layout item_record, a row that carries two sets of views. One is a text group with source
 * and target texts, language labels, and copy, speak, favorite and delete buttons. The other is a
 * doc group with a format icon and name, info and time texts plus a download button. Every field
 * is looked up once at construction, so both sets must be present in the layout or construction
 * fails.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.airbnb.lottie.LottieAnimationView
import com.dorbevel.great.translator.R

/** Binding of the layout item_record. */
class ItemRecordBinding private constructor(private val rootView: View) : ViewBinding {
    val time: TextView = rootView.findViewById(R.id.time)
    val check: ImageView = rootView.findViewById(R.id.check)
    val sourceLangText: TextView = rootView.findViewById(R.id.source_lang_text)
    val sourceText: TextView = rootView.findViewById(R.id.source_text)
    val targetLangText: TextView = rootView.findViewById(R.id.target_lang_text)
    val targetText: TextView = rootView.findViewById(R.id.target_text)
    val toSpeak: LottieAnimationView = rootView.findViewById(R.id.to_speak)
    val copySourceButton: View = rootView.findViewById(R.id.copy_source_button)
    val copyTargetButton: View = rootView.findViewById(R.id.copy_target_button)
    val favoriteButton: TextView = rootView.findViewById(R.id.favorite_button)
    val deleteButton: View = rootView.findViewById(R.id.delete_button)
    val formatIcon: ImageView = rootView.findViewById(R.id.format_icon)
    val nameText: TextView = rootView.findViewById(R.id.name_text)
    val infoText: TextView = rootView.findViewById(R.id.info_text)
    val timeText: TextView = rootView.findViewById(R.id.time_text)
    val downloadButton: View = rootView.findViewById(R.id.download_button)
    /**
     * docGroup and textGroup are the containers of the two sets; nothing in this class shows or
     * hides either one.
     */
    val docGroup: View = rootView.findViewById(R.id.doc_group)
    val textGroup: View = rootView.findViewById(R.id.text_group)

    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater) = inflate(inflater, null, false)

        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            bind(inflater.inflate(R.layout.item_record, parent, false).also { if (attachToParent) parent?.addView(it) })

        @JvmStatic
        fun bind(view: View) = ItemRecordBinding(view)
    }
}
