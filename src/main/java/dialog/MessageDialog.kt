package dialog

import android.content.Context
import android.view.View

/**
 * A message with one button (ok unless set), and a cancel button once [setNegativeButton] is called;
 * either button closes the dialog, the first after running its listener.
 */
class MessageDialog(context: Context) : ConfirmDialog(context) {
    init {
        hideNegativeButton()
    }

    fun setButton(text: String, listener: (View) -> Unit): ConfirmDialog = setPositiveButton(text, listener)
}
