/*
 * View binding for activity_crop_picture whose properties each find their view by id once, when
 * the binding is built from a root.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import androidx.viewpager2.widget.ViewPager2
import com.tools.app.R
import com.tools.app.ui.view.LangBar

/** Binding of the layout activity_crop_picture. */
class ActivityCropPictureBinding private constructor(private val rootView: View) : ViewBinding {
    /**
     * Property initializers run in declaration order inside the constructor, so every lookup is
     * done before inflate or bind returns.
     */
    val langBar: LangBar = rootView.findViewById(R.id.lang_bar)
    val viewPager: ViewPager2 = rootView.findViewById(R.id.view_pager)
    val imageCount: TextView = rootView.findViewById(R.id.image_count)
    val cropButton: TextView = rootView.findViewById(R.id.crop_button)
    val confirmButton: View = rootView.findViewById(R.id.confirm_button)
    val submitButton: View = rootView.findViewById(R.id.submit_button)
    val rotateButton: View = rootView.findViewById(R.id.rotate_button)
    val flipButton: View = rootView.findViewById(R.id.flip_button)

    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater) = inflate(inflater, null, false)

        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): ActivityCropPictureBinding {
            // Inflates without attaching and then adds the view to the parent when asked. Because
            // of this, bind always receives the layout's own root and getRoot returns it, not the
            // parent. With a null parent nothing is attached.
            val root = inflater.inflate(R.layout.activity_crop_picture, parent, false)
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        @JvmStatic
        fun bind(view: View) = ActivityCropPictureBinding(view)
    }
}
