package dialog

import android.content.Context

/**
 * A message with one button (ok unless set), and a cancel button once [setNegativeButton] is called;
 * either button closes the dialog, the first after running its listener.
 */
class MessageDialog(context: Context) : ConfirmDialog(context) {
    init {
        hideNegativeButton()
    }
}
