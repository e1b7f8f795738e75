/*
 * Opens a file handed over by an incoming intent. On an IO coroutine it copies the data URI's
 * content into the cache and then opens the copy. With debug mode on, the copy goes straight to
 * MainActivity; otherwise it goes through Splash. The activity shows nothing itself, and it
 * finishes whether there is no URI, the copy returns null, or an error is thrown.
 */
package com.dorbevel.great.translator.ui

import android.net.Uri
import android.os.Bundle
import android.util.Log
import com.tools.app.base.BaseActivity
import com.tools.app.common.DebugSettings
import com.tools.app.common.FileUtils
import com.tools.app.common.SupportedFormats
import com.dorbevel.great.translator.App
import java.io.File
import com.tools.app.ui.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class DeepLink : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        handleIntent()
    }

    private fun handleIntent() {
        Log.e("DeepLink", "deepLink scheme=${intent?.scheme} uri=${intent?.data} type=${intent?.type}")

        val uri = intent?.data
        if (uri != null) {
            GlobalScope.launch(Dispatchers.IO) {
                try {
                    val context = App.instance
                    // The name is the last segment of the path resolved for the URI. An empty
                    // name, "." or ".." becomes null, which leads to the generated name below.
                    var fileName = FileUtils.getPathFromUri(context, uri)
                        ?.let { File(it).name }
                        ?.takeIf { it.isNotEmpty() && it != "." && it != ".." }
                    if (fileName == null) {
                        val type: String? = intent?.type
                        // A null or unlisted MIME type gives an empty extension, so the generated
                        // name ends in a bare dot.
                        val ext = SupportedFormats.mimeExtensions[type] ?: ""
                        fileName = "文档${System.currentTimeMillis()}.${ext}"
                    }
                    val fullPath = FileUtils.copyToCache(context, uri, fileName)
                    Log.e("DeepLink", "copy to cache : $fullPath")
                    if (fullPath != null) {
                        if (DebugSettings.debugMode) {
                            // The cached copy is passed on as a file URI, together with the
                            // intent's original MIME type.
                            MainActivity.start(context, Uri.fromFile(File(fullPath)), intent?.type)
                        } else {
                            Splash.openFile(context, Uri.fromFile(File(fullPath)), intent?.type)
                        }
                    }
                    finish()
                } catch (e: Throwable) {
                    // A failure is logged and the activity closes, as when the copy returns null.
                    Log.e("DeepLink", "open failed", e)
                    finish()
                }
            }
        } else {
            finish()
        }
    }
}
