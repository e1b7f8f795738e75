package databinding

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.tools.app.R

/**
 * Holder of a chat message (layout item_chat): one row per kind of message, only the row of the
 * bound message shown.
 */
class ChatHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    /** A row of layout item_chat_row; [icon] and [durationText] are shown in the voice row only. */
    class Row(val root: View) {
        val sourceText: TextView = root.findViewById(R.id.source_text)
        val targetText: TextView = root.findViewById(R.id.target_text)
        val playView: LottieAnimationView = root.findViewById(R.id.play_view)
        val icon: ImageView = root.findViewById(R.id.icon)
        val durationText: TextView = root.findViewById(R.id.duration_text)
    }

    val text = Row(itemView.findViewById(R.id.text_row))
    val singleText = Row(itemView.findViewById(R.id.single_text_row))
    val multiText = Row(itemView.findViewById(R.id.multi_text_row))
    val voice = Row(itemView.findViewById(R.id.voice_row))

    init {
        listOf(text, singleText, multiText).forEach {
            it.icon.visibility = View.GONE
            it.durationText.visibility = View.GONE
        }
    }

    /** Shows [row] alone. */
    fun show(row: Row) = listOf(text, singleText, multiText, voice).forEach {
        it.root.visibility = if (it === row) View.VISIBLE else View.GONE
    }
}
