/*
 * Builds the dialog's views in the constructor and lets callers fill them through chained setters
 * before showing it. The positive click handler reads onPositive only when clicked, so a listener
 * set after construction still runs.
 */
package dialog

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.tools.app.R
import com.tools.app.base.BaseDialog

/**
 * A dialog with an optional title, a message, a cancel button and a positive button. Both buttons
 * close the dialog; the positive one runs its listener first. Every setter returns the dialog.
 */
open class ConfirmDialog(context: Context) : BaseDialog(context) {
    private val titleView: TextView
    private val messageView: TextView
    private val negativeView: TextView
    private val positiveView: TextView
    /**
     * Replaced by each setPositiveButton call; when null, the positive button only closes the
     * dialog.
     */
    private var onPositive: ((View) -> Unit)? = null

    init {
        // The content view must be set before the findViewById calls below, which search it.
        setContentView(R.layout.confirm_dialog)
        titleView = findViewById(R.id.dialog_title)
        messageView = findViewById(R.id.dialog_message)
        negativeView = findViewById(R.id.dialog_negative)
        positiveView = findViewById(R.id.dialog_positive)
        negativeView.setOnClickListener { dismiss() }
        positiveView.setOnClickListener {
            onPositive?.invoke(it)
            dismiss()
        }
        window?.run {
            // An empty ColorDrawable is transparent, so only the layout's own background shows.
            // The width comes from contentWidth and the height follows the content.
            setBackgroundDrawable(ColorDrawable())
            setLayout(contentWidth, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }

    /**
     * Returns nothing, unlike the other setters; title wraps it for chaining. A null or empty
     * title hides the view.
     */
    override fun setTitle(title: CharSequence?) {
        titleView.text = title
        titleView.visibility = if (title.isNullOrEmpty()) View.GONE else View.VISIBLE
    }

    fun setMessage(message: String?): ConfirmDialog = apply { messageView.text = message }

    fun setPositiveButton(text: String, listener: ((View) -> Unit)? = null): ConfirmDialog = apply {
        positiveView.text = text
        onPositive = listener
    }

    fun setNegativeButton(text: String): ConfirmDialog = apply {
        negativeView.text = text
        negativeView.visibility = View.VISIBLE
    }

    /** Hides the cancel button. */
    protected fun hideNegativeButton() {
        negativeView.visibility = View.GONE
    }

    fun title(title: String): ConfirmDialog = apply { setTitle(title) }
}
