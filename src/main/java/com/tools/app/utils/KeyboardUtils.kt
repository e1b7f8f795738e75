/*
 * Shows and hides the soft keyboard through the input method service; the keyboard-named methods
 * only forward to the soft-input ones.
 */
package com.tools.app.utils

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

object KeyboardUtils {
    private fun imm(view: View) = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

    fun hideSoftInput(view: View) {
        imm(view).hideSoftInputFromWindow(view.windowToken, 0)
    }

    /**
     * Takes the window token from the focused view, or from the decor view when nothing has focus.
     */
    fun hideSoftInput(activity: Activity) = hideSoftInput(activity.currentFocus ?: activity.window.decorView)

    /** Focuses [view] and opens the keyboard for it. */
    fun showSoftInput(view: View) {
        view.requestFocus()
        imm(view).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }

    fun hideKeyboard(view: View) = hideSoftInput(view)

    fun showKeyboard(editText: EditText) = showSoftInput(editText)
}
