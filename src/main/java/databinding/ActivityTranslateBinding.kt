/*
 * Holds direct references to the views of layout activity_translate so callers skip repeated id
 * lookups. Each field is resolved once, in the constructor, by searching the root's subtree. A
 * missing id or a view of another class therefore fails when the binding is built, not at first
 * use. Instances come from the companion factories, which inflate the layout and pass its root to
 * bind.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.airbnb.lottie.LottieAnimationView
import com.dorbevel.great.translator.R
import com.tools.app.ui.view.LangBar

/** Binding of the layout activity_translate. */
class ActivityTranslateBinding private constructor(private val rootView: View) : ViewBinding {
    val back: View = rootView.findViewById(R.id.back)
    val mic: View = rootView.findViewById(R.id.mic)
    val clear: View = rootView.findViewById(R.id.clear)
    val input: EditText = rootView.findViewById(R.id.input)
    val langBar: LangBar = rootView.findViewById(R.id.lang_bar)
    val historyList: RecyclerView = rootView.findViewById(R.id.history_list)
    val historyMore: View = rootView.findViewById(R.id.history_more)
    val historyGroup: View = rootView.findViewById(R.id.history_group)
    val card: View = rootView.findViewById(R.id.card)
    val statusGroup: View = rootView.findViewById(R.id.status_group)
    val resultGroup: View = rootView.findViewById(R.id.result_group)
    val sourceText: TextView = rootView.findViewById(R.id.source_text)
    val targetText: TextView = rootView.findViewById(R.id.target_text)
    val fromLangName: TextView = rootView.findViewById(R.id.from_lang_name)
    val toLangName: TextView = rootView.findViewById(R.id.to_lang_name)
    val toSpeak: LottieAnimationView = rootView.findViewById(R.id.to_speak)
    val copySource: View = rootView.findViewById(R.id.copy_source)
    val copyTarget: View = rootView.findViewById(R.id.copy_target)
    val statusAnim: LottieAnimationView = rootView.findViewById(R.id.status_anim)
    val statusText: TextView = rootView.findViewById(R.id.status_text)

    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater) = inflate(inflater, null, false)

        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            bind(inflater.inflate(R.layout.activity_translate, parent, false).also { if (attachToParent) parent?.addView(it) })

        @JvmStatic
        fun bind(view: View) = ActivityTranslateBinding(view)
    }
}
