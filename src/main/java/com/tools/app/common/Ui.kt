package com.tools.app.common

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.Outline
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewOutlineProvider
import android.widget.Toast
import com.dorbevel.great.translator.App
import com.tools.app.R
import com.tools.app.ui.dialog.DialPhoneDialog
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

/** Shows a short toast; callable from any thread. */
fun showToast(text: CharSequence) {
    if (Looper.myLooper() != Looper.getMainLooper()) {
        mainHandler.post { showToast(text) }
        return
    }
    Toast.makeText(App.instance, text, Toast.LENGTH_SHORT).show()
}

fun showToast(resId: Int) = showToast(App.instance.getString(resId))

fun toast(text: CharSequence) = showToast(text)

fun toast(resId: Int) = showToast(resId)

fun getResString(resId: Int): String = App.instance.getString(resId)

/** dp to px. */
fun dp(value: Float): Float = value * Resources.getSystem().displayMetrics.density

fun dp(value: Int): Int = (dp(value.toFloat()) + 0.5f).toInt()

val Int.dp: Int get() = dp(this)

val Float.dp: Float get() = dp(this)

fun Int.dpToPx(): Int = dp(this)

val Context.screenWidth: Int get() = resources.displayMetrics.widthPixels

/** Clips the view to a rectangle with corners of [radius] dp. */
fun View.setRoundCorners(radius: Float) {
    val px = radius.dp
    outlineProvider = object : ViewOutlineProvider() {
        override fun getOutline(view: View, outline: Outline) {
            outline.setRoundRect(0, 0, view.width, view.height, px)
        }
    }
    clipToOutline = true
}

fun View.setRoundCorner(radius: Float) = setRoundCorners(radius)

/** One click listener for several views. */
fun setOnClick(views: Array<View>, block: () -> Unit) {
    views.forEach { it.setOnClickListener { block() } }
}

fun copyText(text: String) {
    val clipboard = App.instance.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    clipboard.setPrimaryClip(ClipData.newPlainText("text", text))
}

/** A time in ms as "yyyy-MM-dd HH:mm". */
fun formatTime(time: Long): String = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(Date(time))

/** A size in bytes as B, KB, MB or GB. */
fun formatFileSize(size: Long): String {
    if (size < 1024) return "${size}B"
    val units = arrayOf("KB", "MB", "GB")
    var value = size / 1024.0
    var unit = 0
    while (value >= 1024 && unit < units.size - 1) {
        value /= 1024
        unit++
    }
    return String.format(Locale.US, "%.1f%s", value, units[unit])
}

fun Long.formatSize(): String = formatFileSize(this)

/** Offers the contact phone number to dial. */
fun openContact(activity: Activity) = DialPhoneDialog(activity, activity.getString(R.string.contact_phone)).show()

/** Shares the app's name and download page through the system share sheet. */
fun shareApp(activity: Activity) {
    val text = activity.getString(R.string.share_app_text, activity.getString(R.string.app_name), activity.getString(R.string.app_download_url))
    shareText(activity, text, activity.getString(R.string.app_name))
}

/** Shares [text] through the system chooser titled [title]. */
fun shareText(activity: Activity, text: String, title: String) {
    val intent = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)
    activity.startActivity(Intent.createChooser(intent, title))
}
