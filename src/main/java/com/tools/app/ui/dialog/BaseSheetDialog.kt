package com.tools.app.ui.dialog

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.tools.app.R

/**
 * A dialog at the bottom of the screen. Its layout holds a close button and the content that
 * [createContentView] makes; [bindViews] runs right after, when the dialog is first shown (so a
 * subclass's own properties are set by then).
 */
abstract class BaseSheetDialog(context: Context) : android.app.Dialog(context) {

    abstract fun createContentView(): View

    abstract fun bindViews()

    /** The window's width in px. */
    open fun getDialogWidth(): Int = ViewGroup.LayoutParams.MATCH_PARENT

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.sheet_dialog)
        findViewById<FrameLayout>(R.id.sheet_content).addView(createContentView())
        findViewById<View>(R.id.close).setOnClickListener { dismiss() }
        bindViews()
        window?.run {
            setBackgroundDrawable(ColorDrawable())
            setGravity(Gravity.BOTTOM)
            setLayout(getDialogWidth(), ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }
}
