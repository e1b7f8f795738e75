package com.tools.app.base

import android.Manifest
import android.app.Dialog
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import com.tools.app.common.dp

/**
 * Base of every screen. Subclasses describe their window with the open hooks; names that callers
 * use for one concept (title bar, edge-to-edge, fits-system-windows, light status bar, immersive)
 * are read together, so overriding any one of them is enough.
 */
abstract class BaseActivity : AppCompatActivity() {

    /** The layout has its own title bar; the status bar takes the title bar's colour. */
    open fun hasTitleBar(): Boolean = false
    open fun showsToolbar(): Boolean = false
    open fun showsTitleBar(): Boolean = false

    /** The action bar (when the theme has one) shows the Up button. */
    open fun isHomeEnabled(): Boolean = false

    /** The screen may show ads; the app has no ad SDK, so nothing is shown. */
    open fun isAdEnabled(): Boolean = false

    /** Content is drawn behind the status bar and pads itself (addStatusBarHeightPaddingTop). */
    open fun isTopPaddingEnabled(): Boolean = false
    open fun isEdgeToEdge(): Boolean = false
    open fun isEdgeToEdgeEnabled(): Boolean = false
    open fun isImmersiveEnabled(): Boolean = false
    open fun isFullScreen(): Boolean = false

    /** With content behind the status bar, the status bar is transparent. */
    open fun isTransparentStatusBar(): Boolean = true

    /** The content view leaves room for the system bars. */
    open fun shouldFitSystemWindows(): Boolean = false
    open fun isFitsSystemWindows(): Boolean = false

    /** Dark status-bar icons on a light status bar. */
    open fun isStatusBarLight(): Boolean = false
    open fun isStatusBarTextBlack(): Boolean = false

    /** Swiping from the left edge closes the screen; no swipe-back library is in the app. */
    open fun isSwipeBackEnabled(): Boolean = false

    private fun titleBarShown() = hasTitleBar() || showsToolbar() || showsTitleBar()
    private fun drawsBehindStatusBar() =
        isEdgeToEdge() || isEdgeToEdgeEnabled() || isImmersiveEnabled() || isFullScreen() || isTopPaddingEnabled()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        WindowCompat.setDecorFitsSystemWindows(window, !drawsBehindStatusBar())
        if (drawsBehindStatusBar() && isTransparentStatusBar()) window.statusBarColor = Color.TRANSPARENT
        else if (titleBarShown()) window.statusBarColor = ContextCompat.getColor(this, com.tools.app.R.color.colorPrimary)
        WindowCompat.getInsetsController(window, window.decorView).isAppearanceLightStatusBars =
            isStatusBarLight() || isStatusBarTextBlack()
        supportActionBar?.setDisplayHomeAsUpEnabled(isHomeEnabled())
    }

    override fun onContentChanged() {
        super.onContentChanged()
        if (shouldFitSystemWindows() || isFitsSystemWindows()) {
            findViewById<ViewGroup>(android.R.id.content)?.getChildAt(0)?.fitsSystemWindows = true
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }

    /** Adds the status-bar height to the view's top padding once the insets are known. */
    fun addStatusBarHeightPaddingTop(view: View) {
        val top = view.paddingTop
        ViewCompat.setOnApplyWindowInsetsListener(view) { v, insets ->
            val statusBar = insets.getInsets(WindowInsetsCompat.Type.statusBars()).top
            v.setPadding(v.paddingLeft, top + statusBar, v.paddingRight, v.paddingBottom)
            insets
        }
        ViewCompat.requestApplyInsets(view)
    }

    @JvmName("addStatusBarHeightPaddingTopOf")
    fun View.addStatusBarHeightPaddingTop() = addStatusBarHeightPaddingTop(this)

    /** Pay gate of the screen: true when its paid feature can be reached (see Gates). */
    open fun checkAccess(): Boolean = com.tools.app.common.checkAccess(this)

    /** True when recording is allowed; otherwise asks for the microphone and returns false. */
    fun checkRecordPermission(): Boolean {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
            return true
        }
        ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.RECORD_AUDIO), REQUEST_RECORD)
        return false
    }

    private var loadingDialog: Dialog? = null

    /** Shows a modal progress dialog with [message]; a second call only changes the message. */
    fun showLoading(message: String) {
        val dialog = loadingDialog ?: Dialog(this).also { dialog ->
            dialog.setCancelable(false)
            dialog.setContentView(LinearLayout(this).apply {
                gravity = Gravity.CENTER_VERTICAL
                setPadding(dp(20), dp(20), dp(20), dp(20))
                setBackgroundColor(Color.WHITE)
                addView(ProgressBar(context))
                addView(TextView(context).apply { id = android.R.id.message; setPadding(dp(12), 0, 0, 0) })
            })
            loadingDialog = dialog
        }
        dialog.findViewById<TextView>(android.R.id.message).apply {
            text = message
            visibility = if (message.isEmpty()) View.GONE else View.VISIBLE
        }
        if (!isFinishing) dialog.show()
    }

    fun hideLoading() {
        loadingDialog?.dismiss()
    }

    fun showLoadingDialog(message: String) = showLoading(message)

    fun hideLoadingDialog() = hideLoading()

    override fun onDestroy() {
        hideLoading()
        super.onDestroy()
    }

    companion object {
        const val REQUEST_RECORD = 1001
    }
}
