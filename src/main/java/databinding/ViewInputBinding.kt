/*
 * Binds the children that view_input merges into its host. They are a text input with send, expand
 * and voice-toggle controls, a hold-to-talk button and seven action slots. They also include an
 * offline menu item with separate off and on switch views, an offline button, and expanded and
 * collapsed panels. The binding's root is the host view, and every field is found once by
 * searching it.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.tools.app.R

/** Binding of the <merge> layout view_input (the chat's InputView). */
class ViewInputBinding private constructor(private val rootView: View) : ViewBinding {
    val expandButton: ImageView = rootView.findViewById(R.id.expand_button)
    val sendButton: View = rootView.findViewById(R.id.send_button)
    val voiceToggle: ImageView = rootView.findViewById(R.id.voice_toggle)
    val inputEdit: EditText = rootView.findViewById(R.id.input_edit)
    val holdToTalkButton: View = rootView.findViewById(R.id.hold_to_talk_button)
    val firstActionButton: View = rootView.findViewById(R.id.first_action_button)
    val secondActionButton: View = rootView.findViewById(R.id.second_action_button)
    val thirdActionButton: View = rootView.findViewById(R.id.third_action_button)
    val fourthActionButton: View = rootView.findViewById(R.id.fourth_action_button)
    val fifthActionButton: View = rootView.findViewById(R.id.fifth_action_button)
    /**
     * Slots six and seven each have an outer view as well as a button, while slots one to five
     * have only a button.
     */
    val sixthActionView: View = rootView.findViewById(R.id.sixth_action_view)
    val sixthActionButton: View = rootView.findViewById(R.id.sixth_action_button)
    val seventhActionView: View = rootView.findViewById(R.id.seventh_action_view)
    val seventhActionButton: View = rootView.findViewById(R.id.seventh_action_button)
    val offlineMenuItem: View = rootView.findViewById(R.id.offline_menu_item)
    val offlineMenuIcon: ImageView = rootView.findViewById(R.id.offline_menu_icon)
    val offlineMenuText: TextView = rootView.findViewById(R.id.offline_menu_text)
    val offlineSwitchOff: View = rootView.findViewById(R.id.offline_switch_off)
    val offlineSwitchOn: View = rootView.findViewById(R.id.offline_switch_on)
    val offlineButton: View = rootView.findViewById(R.id.offline_button)
    val offlineButtonText: TextView = rootView.findViewById(R.id.offline_button_text)
    val expandedPanel: View = rootView.findViewById(R.id.expanded_panel)
    val collapsedPanel: View = rootView.findViewById(R.id.collapsed_panel)

    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup): ViewInputBinding {
            // Inflating a merge layout needs a parent and attachToRoot true, which this call
            // implies. It returns parent, so the host itself is bound and its other children are
            // searched too.
            inflater.inflate(R.layout.view_input, parent)
            return bind(parent)
        }

        @JvmStatic
        fun bind(view: View) = ViewInputBinding(view)
    }
}
