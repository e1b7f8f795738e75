/*
 * View binding for activity_feedback that looks up two buttons, a tips text and two inputs by id
 * when the binding is built.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.tools.app.R

/** Binding of the layout activity_feedback. */
class ActivityFeedbackBinding private constructor(private val rootView: View) : ViewBinding {
    val backButton: View = rootView.findViewById(R.id.back_button)
    val submitButton: View = rootView.findViewById(R.id.submit_button)
    val tipsText: TextView = rootView.findViewById(R.id.tips_text)
    val contentInput: EditText = rootView.findViewById(R.id.content_input)
    val contactInput: EditText = rootView.findViewById(R.id.contact_input)

    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater) = inflate(inflater, null, false)

        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): ActivityFeedbackBinding {
            // Inflated unattached and added to the parent only when asked, so bind sees the
            // layout's own root. A given parent still lets the inflater build layout params for
            // that root.
            val root = inflater.inflate(R.layout.activity_feedback, parent, false)
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        @JvmStatic
        fun bind(view: View) = ActivityFeedbackBinding(view)
    }
}
