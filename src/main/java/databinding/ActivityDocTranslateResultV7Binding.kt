/*
 * View binding for activity_doc_translate_result_v7 that inflates without a parent and looks up
 * its four buttons by id.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import androidx.viewbinding.ViewBinding
import com.dorbevel.great.translator.R

/** Binding of activity_doc_translate_result_v7; the result fragment goes in R.id.result_content. */
class ActivityDocTranslateResultV7Binding private constructor(
    private val rootView: View,
    val backButton: View,
    val sourceButton: View,
    val translationButton: View,
    val downloadButton: View
) : ViewBinding {
    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): ActivityDocTranslateResultV7Binding =
            bind(inflater.inflate(R.layout.activity_doc_translate_result_v7, null, false))

        @JvmStatic
        fun bind(view: View) = ActivityDocTranslateResultV7Binding(
            view, view.findViewById(R.id.back_button), view.findViewById(R.id.source_button),
            view.findViewById(R.id.translation_button), view.findViewById(R.id.download_button)
        )
    }
}
