/*
 * Binds layout phone_dialog: a phone text and dial and cancel buttons, each looked up once in the
 * constructor.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.tools.app.R

/** Binding of the layout phone_dialog. */
class PhoneDialogBinding private constructor(private val rootView: View) : ViewBinding {
    val btnCancel: View = rootView.findViewById(R.id.btn_cancel)
    val btnDial: View = rootView.findViewById(R.id.btn_dial)
    val tvPhone: TextView = rootView.findViewById(R.id.tv_phone)

    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater) = inflate(inflater, null, false)

        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): PhoneDialogBinding {
            // The root is inflated detached, with parent used only for layout params, and is added
            // afterwards when asked. A null parent leaves it unattached.
            val root = inflater.inflate(R.layout.phone_dialog, parent, false)
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        @JvmStatic
        fun bind(view: View) = PhoneDialogBinding(view)
    }
}
