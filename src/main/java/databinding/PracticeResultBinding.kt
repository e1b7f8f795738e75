/*
 * Binds the result panel of layout practice_result: percent, correct and wrong texts plus two
 * practice buttons, each looked up once at construction.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.tools.app.R

/** Binding of the layout practice_result (root id result), inflated from PracticeBinding.resultStub. */
class PracticeResultBinding private constructor(private val rootView: View) : ViewBinding {
    val percentText: TextView = rootView.findViewById(R.id.percent_text)
    val correctText: TextView = rootView.findViewById(R.id.correct_text)
    val wrongText: TextView = rootView.findViewById(R.id.wrong_text)
    val practiceForgot: View = rootView.findViewById(R.id.practice_forgot)
    val practiceAll: View = rootView.findViewById(R.id.practice_all)

    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater) = inflate(inflater, null, false)

        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): PracticeResultBinding {
            // This path inflates practice_result on its own. When the panel comes from the stub
            // instead, its root comes from ViewStub.inflate and only bind is used.
            val root = inflater.inflate(R.layout.practice_result, parent, false)
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        @JvmStatic
        fun bind(view: View) = PracticeResultBinding(view)
    }
}
