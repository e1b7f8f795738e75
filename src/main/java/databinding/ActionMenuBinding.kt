/*
 * View binding for the action_menu layout. It inflates the layout, looks up the five menu item
 * views by id and keeps them with the LinearLayout root.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.viewbinding.ViewBinding
import com.dorbevel.great.translator.R

class ActionMenuBinding private constructor(
    private val rootView: LinearLayout,
    val miPicture: View,
    val miDoc: View,
    val miChat: View,
    val miRealtime: View,
    val miPhraseGroup: View
) : ViewBinding {
    override fun getRoot(): LinearLayout = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): ActionMenuBinding = inflate(inflater, null, false)

        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): ActionMenuBinding {
            // Always inflates unattached and then adds the root to the parent itself when asked.
            // This way bind gets the layout's own root rather than the parent that an attaching
            // inflate would return.
            val root = inflater.inflate(R.layout.action_menu, parent, false)
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        /**
         * Casts the root to LinearLayout, so a view of another type throws ClassCastException.
         */
        @JvmStatic
        fun bind(rootView: View): ActionMenuBinding = ActionMenuBinding(
            rootView as LinearLayout,
            rootView.findViewById(R.id.mi_picture),
            rootView.findViewById(R.id.mi_doc),
            rootView.findViewById(R.id.mi_chat),
            rootView.findViewById(R.id.mi_realtime),
            rootView.findViewById(R.id.mi_phrase_group)
        )
    }
}
