/*
 * View binding for activity_about that finds its seven views by id while it is being constructed
 * and hands out the view it was built from.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.dorbevel.great.translator.R

/** Binding of activity_about. */
class ActivityAboutBinding private constructor(private val rootView: View) : ViewBinding {
    val debugEntry: View = rootView.findViewById(R.id.debug_entry)
    val version: TextView = rootView.findViewById(R.id.version)
    val share: View = rootView.findViewById(R.id.share)
    val contact: View = rootView.findViewById(R.id.contact)
    val findAccount: View = rootView.findViewById(R.id.find_account)
    val license: TextView = rootView.findViewById(R.id.license)
    val copyright: View = rootView.findViewById(R.id.copyright)

    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater) = inflate(inflater, null, false)

        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            bind(inflater.inflate(R.layout.activity_about, parent, attachToParent))

        @JvmStatic
        fun bind(view: View) = ActivityAboutBinding(view)
    }
}
