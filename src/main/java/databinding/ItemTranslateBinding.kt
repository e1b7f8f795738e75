/*
 * Binds layout item_translate: a time, a check mark, source and target texts with language labels,
 * a Lottie speak view, and copy and delete buttons. These match ItemRecordBinding's text group
 * minus the favorite button. Each is found once when the binding is built.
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

/** Binding of the layout item_translate. */
class ItemTranslateBinding private constructor(private val rootView: View) : ViewBinding {
    val time: TextView = rootView.findViewById(R.id.time)
    val check: ImageView = rootView.findViewById(R.id.check)
    val sourceLangText: TextView = rootView.findViewById(R.id.source_lang_text)
    val sourceText: TextView = rootView.findViewById(R.id.source_text)
    val targetLangText: TextView = rootView.findViewById(R.id.target_lang_text)
    val targetText: TextView = rootView.findViewById(R.id.target_text)
    val toSpeak: LottieAnimationView = rootView.findViewById(R.id.to_speak)
    val copySourceButton: View = rootView.findViewById(R.id.copy_source_button)
    val copyTargetButton: View = rootView.findViewById(R.id.copy_target_button)
    val deleteButton: View = rootView.findViewById(R.id.delete_button)

    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater) = inflate(inflater, null, false)

        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            bind(inflater.inflate(R.layout.item_translate, parent, false).also { if (attachToParent) parent?.addView(it) })

        @JvmStatic
        fun bind(view: View) = ItemTranslateBinding(view)
    }
}
