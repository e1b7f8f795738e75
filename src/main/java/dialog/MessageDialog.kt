package dialog

import android.content.Context
import android.view.View

/**
 * A message with one button (ok unless set); the button runs its listener and closes the dialog.
 */
class MessageDialog(context: Context) : ConfirmDialog(context) {
    init {
        hideNegativeButton()
    }

    fun setButton(text: String, listener: (View) -> Unit): ConfirmDialog = setPositiveButton(text, listener)
}
