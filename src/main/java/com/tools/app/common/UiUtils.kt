package com.tools.app.common

import android.graphics.BitmapFactory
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
}
