/*
 * View binding for activity_realtime. Its language bar, sound wave view, list, mic button, state
 * and hint texts and remaining views are each found by id in the binding's constructor.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.tools.app.R
import com.tools.app.ui.view.LangBar
import com.tools.app.ui.view.SoundWaveView

/** Binding of the layout activity_realtime. */
class ActivityRealtimeBinding private constructor(private val rootView: View) : ViewBinding {
    val langBar: LangBar = rootView.findViewById(R.id.lang_bar)
    val waveView: SoundWaveView = rootView.findViewById(R.id.wave_view)
    val backButton: View = rootView.findViewById(R.id.back_button)
    val recyclerView: RecyclerView = rootView.findViewById(R.id.recycler_view)
    /**
     * Typed properties such as this ImageView need views of that class at their ids, or
     * construction fails.
     */
    val micButton: ImageView = rootView.findViewById(R.id.mic_button)
    val tvState: TextView = rootView.findViewById(R.id.tv_state)
    val tvHint: TextView = rootView.findViewById(R.id.tv_hint)
    val view2: View = rootView.findViewById(R.id.view2)

    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater) = inflate(inflater, null, false)

        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): ActivityRealtimeBinding {
            // Passing the parent while not attaching lets the inflater build layout params for the
            // root. Adding the root afterwards keeps the returned view the layout's root, not the
            // parent.
            val root = inflater.inflate(R.layout.activity_realtime, parent, false)
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        @JvmStatic
        fun bind(view: View) = ActivityRealtimeBinding(view)
    }
}
