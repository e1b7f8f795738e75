/*
 * Binds layout phrase7, a row with a source text, its translation and a Lottie play view, all
 * found once when the binding is built.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.airbnb.lottie.LottieAnimationView
import com.tools.app.R

/** Binding of the layout phrase7 (a phrase row). */
class Phrase7Binding private constructor(private val rootView: View) : ViewBinding {
    val sourceText: TextView = rootView.findViewById(R.id.source_text)
    val translationText: TextView = rootView.findViewById(R.id.translation_text)
    val playView: LottieAnimationView = rootView.findViewById(R.id.play_view)

    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater) = inflate(inflater, null, false)

        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): Phrase7Binding {
            // Detached inflation returns the row itself. addView runs only when attachToParent is
            // true, and a null parent skips it without error.
            val root = inflater.inflate(R.layout.phrase7, parent, false)
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        @JvmStatic
        fun bind(view: View) = Phrase7Binding(view)
    }
}
