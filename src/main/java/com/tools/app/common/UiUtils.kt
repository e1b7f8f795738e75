package com.tools.app.common

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.graphics.BitmapFactory
import android.view.View
import android.widget.ImageView
import java.io.File
import java.net.URL

object UiUtils {
    /**
     * Shows [placeholder], then the image at [url] (a file path or an http(s) address) once loaded.
     */
    fun loadImage(imageView: ImageView, url: String, placeholder: Int) {
        imageView.setImageResource(placeholder)
        if (url.isEmpty()) return
        backgroundExecutor().execute {
            val bitmap = runCatching {
                if (url.startsWith("http")) URL(url).openStream().use { BitmapFactory.decodeStream(it) }
                else BitmapFactory.decodeFile(File(url).path)
            }.getOrNull() ?: return@execute
            imageView.post { imageView.setImageBitmap(bitmap) }
        }
    }

    fun showToast(resId: Int) = com.tools.app.common.showToast(resId)

    fun showToast(text: String) = com.tools.app.common.showToast(text)

    /** The Activity behind [context], unwrapping ContextWrappers; null when there is none. */
    fun findActivity(context: Context): Activity? {
        var c: Context? = context
        while (c is ContextWrapper) {
            if (c is Activity) return c
            c = c.baseContext
        }
        return null
    }

    fun setOnClickListeners(vararg views: View, block: () -> Unit) = setOnClick(arrayOf(*views), block)
}
