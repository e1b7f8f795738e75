/*
 * Copies the content behind an incoming uri into the app cache, then passes a file uri of that
 * copy, with the intent's MIME type, to the main screen if it is ready or to the splash screen
 * otherwise. The deep-link activity is finished whether the copy succeeds, returns nothing or
 * throws.
 */
package com.tools.app.ui

import android.net.Uri
import android.util.Log
import com.tools.app.App
import com.tools.app.common.AppState
import com.tools.app.common.DataSource
import com.tools.app.common.FileUtils

/**
 * 将外部文件复制到缓存后，按应用状态打开 [MainActivity] 或 [SplashActivity]，并结束 [DeepLinkActivity]
 */
internal class DeepLinkCopyTask(
    private val uri: Uri,
    private val activity: DeepLinkActivity
) {
    /**
     * Any exception, including a failed copy, is logged, and the activity is then finished.
     */
    suspend fun run() {
        try {
            val context = App.get()
            var fileName = FileUtils.getFileName(context, uri)?.let { baseName(it) }
            if (fileName == null) {
                // Used when the provider gives no name or baseName rejects it: a timestamp name
                // whose extension comes from the MIME-type map keyed by the intent type, so an
                // unknown or missing type leaves the name ending in a bare dot.
                fileName = "文档${System.currentTimeMillis()}." + (DataSource.getMimeTypes()[activity.intent?.type] ?: "")
            }
            val cacheFile = FileUtils.copyToCache(context, uri, fileName)
            Log.e("DeepLink", "copy to cache : $cacheFile")
            // A null copy result opens no screen; the activity is still finished below.
            if (null != cacheFile) {
                if (AppState.isMainReady()) {
                    MainActivity.open(context, Uri.fromFile(java.io.File(cacheFile)), activity.intent?.type)
                } else {
                    SplashActivity.open(context, Uri.fromFile(java.io.File(cacheFile)), activity.intent?.type)
                }
            }
            activity.finish()
        } catch (e: Throwable) {
            Log.e("DeepLink", "open failed", e)
            activity.finish()
        }
    }

    /**
     * Keeps only the text after the last slash, so "a/b/x.pdf" becomes "x.pdf", and returns null
     * for an empty result, "." or "..", which makes the caller generate a name.
     */
    private fun baseName(name: String): String? {
        val base = name.substringAfterLast('/')
        return if (base.isEmpty() || base == "." || base == "..") null else base
    }
}
