/*
 * Wraps an inflated activity_about_v7 view and looks up its child views once, when it is built, so
 * screens use typed fields instead of repeated lookups; inflate creates the view and bind wraps
 * one that already exists.
 */
package appbinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.tools.app.R

/** Binding of the layout activity_about_v7. */
class ActivityAboutV7Binding private constructor(private val rootView: View) : ViewBinding {
    /**
     * A missing id makes the binding fail at construction, because these fields cannot hold null.
     */
    val backButton: View = rootView.findViewById(R.id.back_button)
    val primaryAction: View = rootView.findViewById(R.id.primary_action)
    val secondaryAction: View = rootView.findViewById(R.id.secondary_action)
    val versionView: View = rootView.findViewById(R.id.version_view)
    val versionText: TextView = rootView.findViewById(R.id.version_text)
    val licenseText: TextView = rootView.findViewById(R.id.license_text)
    val copyright: View = rootView.findViewById(R.id.copyright)

    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater) = inflate(inflater, null, false)

        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): ActivityAboutV7Binding {
            // Inflating without attaching still lets the parent's layout params apply; the view is
            // then added by hand, and only when asked and a parent exists.
            val root = inflater.inflate(R.layout.activity_about_v7, parent, false)
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        @JvmStatic
        fun bind(view: View) = ActivityAboutV7Binding(view)
    }
}
