/*
 * Binds layout practice, a screen with back and close buttons, a title, and a progress bar with
 * index and total texts. It also holds a meaning text, a target text with a Lottie speak view,
 * show-answer and next controls, and a stub for the result panel. All fields are found once at
 * construction, and next and nextButton are separate views.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.ProgressBar
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.airbnb.lottie.LottieAnimationView
import com.tools.app.R

/** Binding of the layout practice. */
class PracticeBinding private constructor(private val rootView: View) : ViewBinding {
    val backButton: View = rootView.findViewById(R.id.back_button)
    val titleText: TextView = rootView.findViewById(R.id.title_text)
    val closeButton: View = rootView.findViewById(R.id.close_button)
    val mainLayout: View = rootView.findViewById(R.id.main_layout)
    val progressBar: ProgressBar = rootView.findViewById(R.id.progress_bar)
    val indexText: TextView = rootView.findViewById(R.id.index_text)
    val totalText: TextView = rootView.findViewById(R.id.total_text)
    val meaningText: TextView = rootView.findViewById(R.id.meaning_text)
    val target: TextView = rootView.findViewById(R.id.target)
    val speakTarget: LottieAnimationView = rootView.findViewById(R.id.speak_target)
    val showAnswerButton: View = rootView.findViewById(R.id.show_answer_button)
    val nextButton: View = rootView.findViewById(R.id.next_button)
    val next: View = rootView.findViewById(R.id.next)
    /**
     * Once inflated, a ViewStub removes itself from the hierarchy, so this field then refers to a
     * detached view. The inflated panel is the return value of ViewStub.inflate, which
     * PracticeResultBinding.bind can take. A second inflate call on the same stub throws
     * IllegalStateException.
     */
    val resultStub: ViewStub = rootView.findViewById(R.id.result_stub)

    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater) = inflate(inflater, null, false)

        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): PracticeBinding {
            val root = inflater.inflate(R.layout.practice, parent, false)
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        @JvmStatic
        fun bind(view: View) = PracticeBinding(view)
    }
}
