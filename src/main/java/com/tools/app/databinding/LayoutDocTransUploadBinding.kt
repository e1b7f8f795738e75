/*
 * Binds the card of a picked document, with its title, file name, progress view and the re-choose
 * and start controls. The child views are looked up in bind and handed to the constructor.
 */
package com.tools.app.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.dorbevel.great.translator.R

/** Binding of layout_doc_trans_upload, the card of a picked document. */
class LayoutDocTransUploadBinding private constructor(
    private val rootView: View,
    val uploadTitle: TextView,
    val fileName: TextView,
    val recognizeProgress: View,
    val reChoose: View,
    val startTranslate: View
) : ViewBinding {
    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): LayoutDocTransUploadBinding =
            bind(inflater.inflate(R.layout.layout_doc_trans_upload, null, false))

        @JvmStatic
        fun bind(view: View) = LayoutDocTransUploadBinding(
            view, view.findViewById(R.id.upload_title), view.findViewById(R.id.file_name),
            view.findViewById(R.id.recognize_progress), view.findViewById(R.id.re_choose), view.findViewById(R.id.start_translate)
        )
    }
}
