/*
 * Binds layout fragment_camera: a CameraX PreviewView and a permission text, both resolved once
 * when the binding is built.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.camera.view.PreviewView
import androidx.viewbinding.ViewBinding
import com.tools.app.R

/** Binding of the layout fragment_camera. */
class FragmentCameraBinding private constructor(private val rootView: View) : ViewBinding {
    val permission: TextView = rootView.findViewById(R.id.permission)
    val previewView: PreviewView = rootView.findViewById(R.id.preview_view)

    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater) = inflate(inflater, null, false)

        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentCameraBinding {
            // The layout is inflated detached, so the returned root is this layout even when a
            // parent is given. The parent only supplies layout params here.
            val root = inflater.inflate(R.layout.fragment_camera, parent, false)
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        @JvmStatic
        fun bind(view: View) = FragmentCameraBinding(view)
    }
}
