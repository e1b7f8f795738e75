package com.tools.app.base

import android.app.Dialog
import android.content.Context
import com.tools.app.common.screenWidth

/**
 * Base of the centred dialogs: [contentWidth] is the width their window takes.
 */
open class BaseDialog(context: Context) : Dialog(context) {
    protected open val contentWidth: Int
        get() = (context.screenWidth * 0.8f).toInt()
}
