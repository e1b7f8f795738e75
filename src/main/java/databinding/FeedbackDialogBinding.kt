/*
 * Binds layout feedback_dialog: a tip text, content and contact inputs, and a submit button. Each
 * is looked up once in the constructor, so an id missing from the layout fails at construction.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.tools.app.R

/** Binding of the layout feedback_dialog. */
class FeedbackDialogBinding private constructor(private val rootView: View) : ViewBinding {
    val tvTip: TextView = rootView.findViewById(R.id.tv_tip)
    val btnSubmit: View = rootView.findViewById(R.id.btn_submit)
    val etContent: EditText = rootView.findViewById(R.id.et_content)
    val etContact: EditText = rootView.findViewById(R.id.et_contact)

    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater) = inflate(inflater, null, false)

        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FeedbackDialogBinding {
            // Passing parent with attachToRoot false applies its layout params to the root without
            // attaching it. The root returned is therefore the layout's own.
            val root = inflater.inflate(R.layout.feedback_dialog, parent, false)
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        @JvmStatic
        fun bind(view: View) = FeedbackDialogBinding(view)
    }
}
