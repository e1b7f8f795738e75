package com.tools.app.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewbinding.ViewBinding
import com.dorbevel.great.translator.R
import com.tools.app.ui.view.LangBar

/** Binding of activity_doc, the document translation screen. */
class ActivityDocBinding private constructor(
    private val rootView: View,
    val langBar: LangBar,
    val pickerArea: View,
    val uploadButton: View,
    val previewContainer: ViewGroup,
    val otherButton: View,
    val recordGroup: View,
    val recordListButton: View,
    val recordList: ViewGroup
) : ViewBinding {
    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): ActivityDocBinding = bind(inflater.inflate(R.layout.activity_doc, null, false))

        @JvmStatic
        fun bind(view: View) = ActivityDocBinding(
            view, view.findViewById(R.id.lang_bar), view.findViewById(R.id.picker_area), view.findViewById(R.id.upload_button),
            view.findViewById(R.id.preview_container), view.findViewById(R.id.other_button), view.findViewById(R.id.record_group),
            view.findViewById(R.id.record_list_button), view.findViewById(R.id.record_list)
        )
    }
}
