/*
 * Binds the five share-target views of layout dialog_share, each found once when the binding is
 * built.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewbinding.ViewBinding
import com.tools.app.R

/** Binding of the layout dialog_share. */
class DialogShareBinding private constructor(private val rootView: View) : ViewBinding {
    val shareWechat: View = rootView.findViewById(R.id.share_wechat)
    val shareMoments: View = rootView.findViewById(R.id.share_moments)
    val shareMore: View = rootView.findViewById(R.id.share_more)
    val shareQq: View = rootView.findViewById(R.id.share_qq)
    val shareWeibo: View = rootView.findViewById(R.id.share_weibo)

    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater) = inflate(inflater, null, false)

        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): DialogShareBinding {
            // Inflating detached returns the layout's own root and uses parent, if any, only to
            // build its layout params. Attaching happens next, and is skipped when parent is null.
            val root = inflater.inflate(R.layout.dialog_share, parent, false)
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        @JvmStatic
        fun bind(view: View) = DialogShareBinding(view)
    }
}
