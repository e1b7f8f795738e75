package com.tools.app.common

import android.app.Activity
import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.provider.OpenableColumns
import android.webkit.MimeTypeMap
import com.dorbevel.great.translator.App
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File
import java.io.IOException
import java.io.InputStream

/**
 * Files behind content uris, and downloads into the app's download folder.
 */
class FileUtils {
    companion object {
        /** Told how a download goes; calls come on the main thread. Progress runs from 0 to 1. */
        interface DownloadListener {
            fun onProgress(progress: Double)
            fun onSuccess(path: String)
            fun onFailure()
        }

        interface DownloadCallback : DownloadListener

        private val client by lazy { OkHttpClient() }
        private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

        /** Where downloads go: the app's own Download folder, which needs no storage permission. */
        @get:JvmName("downloadDir")
        val downloadDir: String
            get() = getDownloadDir()

        fun getDownloadDir(): String = (App.instance.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
            ?: File(App.instance.filesDir, Environment.DIRECTORY_DOWNLOADS)).absolutePath

        fun getMimeType(context: Context, uri: Uri): String? = context.contentResolver.getType(uri)
            ?: MimeTypeMap.getSingleton().getMimeTypeFromExtension(uri.lastPathSegment?.substringAfterLast('.', "")?.lowercase())

        /** The name the provider shows for [uri]; the last path segment of a file uri. */
        fun getDisplayName(context: Context, uri: Uri): String? =
            if (uri.scheme == ContentResolver.SCHEME_CONTENT) query(context, uri, OpenableColumns.DISPLAY_NAME)
            else uri.lastPathSegment

        /** The file path behind [uri], if the provider tells it. */
        fun getPathFromUri(context: Context, uri: Uri): String? =
            if (uri.scheme == ContentResolver.SCHEME_CONTENT) query(context, uri, MediaStore.MediaColumns.DATA)
            else uri.path

        private fun query(context: Context, uri: Uri, column: String): String? = runCatching {
            context.contentResolver.query(uri, arrayOf(column), null, null, null)?.use {
                if (it.moveToFirst()) it.getString(0) else null
            }
        }.getOrNull()

        /** Copies [uri] to the cache folder as [fileName]; the copy's path, or null if it failed. */
        fun copyToCache(context: Context, uri: Uri, fileName: String): String? = runCatching {
            val target = File(context.cacheDir, fileName)
            copy(open(context, uri.toString()), target, null)
            target.absolutePath
        }.getOrNull()

        /** Downloads [url] into the download folder as [fileName]. */
        fun download(activity: Activity, url: String, fileName: String, callback: DownloadCallback) =
            downloadFile(url, File(getDownloadDir(), fileName).path, callback)

        /**
         * Fetches [url] (http(s), content or file uri, or a path) into [file] on a background thread.
         */
        fun downloadFile(url: String, file: String, listener: DownloadListener) {
            backgroundExecutor().execute {
                val target = File(file)
                val done = runCatching { copy(open(App.instance, url), target, listener) }.isSuccess
                if (!done) target.delete()
                mainHandler.post { if (done) listener.onSuccess(target.absolutePath) else listener.onFailure() }
            }
        }

        private class Source(val input: InputStream, val length: Long)

        private fun open(context: Context, src: String): Source = when {
            src.startsWith("http://") || src.startsWith("https://") -> {
                val response = client.newCall(Request.Builder().url(src).build()).execute()
                if (!response.isSuccessful) {
                    response.close()
                    throw IOException("HTTP ${response.code()} for $src")
                }
                Source(response.body()!!.byteStream(), response.body()!!.contentLength())
            }
            src.contains("://") -> Source(context.contentResolver.openInputStream(Uri.parse(src))!!, -1)
            else -> Source(File(src).inputStream(), File(src).length())
        }

        private fun copy(source: Source, target: File, listener: DownloadListener?) {
            target.parentFile?.mkdirs()
            source.input.use { input ->
                target.outputStream().use { output ->
                    val buffer = ByteArray(8192)
                    var copied = 0L
                    while (true) {
                        val n = input.read(buffer)
                        if (n < 0) break
                        output.write(buffer, 0, n)
                        copied += n
                        if (listener != null && source.length > 0) {
                            val progress = copied.toDouble() / source.length
                            mainHandler.post { listener.onProgress(progress) }
                        }
                    }
                }
            }
        }
    }
}
