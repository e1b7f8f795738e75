/*
 * Binds layout favorite_folder: a title, a name input, and cancel and save buttons. Each is found
 * once at construction, so later access costs no lookup.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.dorbevel.great.translator.R

/** Binding of the layout favorite_folder. */
class FavoriteFolderBinding private constructor(private val rootView: View) : ViewBinding {
    val tvTitle: TextView = rootView.findViewById(R.id.tv_title)
    val etName: EditText = rootView.findViewById(R.id.et_name)
    val btnCancel: View = rootView.findViewById(R.id.btn_cancel)
    val btnSave: View = rootView.findViewById(R.id.btn_save)

    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater) = inflate(inflater, null, false)

        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            bind(inflater.inflate(R.layout.favorite_folder, parent, false).also { if (attachToParent) parent?.addView(it) })

        @JvmStatic
        fun bind(view: View) = FavoriteFolderBinding(view)
    }
}
