package com.tools.app.request

import android.net.Uri
import android.os.Handler
import android.os.Looper
import com.dorbevel.great.translator.App
import com.google.gson.Gson
import com.tools.app.R
import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import okio.BufferedSink
import okio.Okio
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException

/**
 * Client of the translation API: text, documents, recordings and pictures. Each request is a POST to
 * [baseUrl] + endpoint with the languages in the query and the payload as the body; the answer is JSON.
 * Callbacks run on the main thread; cancelled requests call back nothing.
 */
object BaiduTranslator {
    private val client = OkHttpClient()
    private val gson = Gson()
    private val mainHandler = Handler(Looper.getMainLooper())
    private val calls = mutableSetOf<Call>()
    private val binary = MediaType.get("application/octet-stream")

    /** The API's base URL; the string resource translate_api_base_url unless set. */
    var baseUrl: String = ""
        get() = field.ifEmpty { App.instance.getString(R.string.translate_api_base_url) }

    private class TextAnswer(val from: String, val to: String, val trans_result: List<TranslationSegment>)

    private class OfflinePackage(val glossary: String)

    /** Translates [text] (source language detected) into [toLang], one segment per line. */
    fun textTranslate(text: String, toLang: String, callback: TextTranslateCallback) {
        val body = RequestBody.create(MediaType.get("text/plain; charset=utf-8"), text)
        post("text", mapOf("from" to "auto", "to" to toLang), body, TextAnswer::class.java,
            { callback.onResult(it.from, it.to, it.trans_result) }, callback::onFail)
    }

    /** Uploads the document at [uri] and answers where its translation can be downloaded. */
    fun translate(uri: Uri, fileName: String, srcLang: String, dstLang: String, callback: TranslateCallback) {
        val body = object : RequestBody() {
            override fun contentType() = binary

            override fun writeTo(sink: BufferedSink) {
                val input = App.instance.contentResolver.openInputStream(uri) ?: throw FileNotFoundException(uri.toString())
                input.use { sink.writeAll(Okio.source(it)) }
            }
        }
        post("doc", mapOf("name" to fileName, "from" to srcLang, "to" to dstLang), body, TranslateResult::class.java,
            callback::onSuccess, callback::onFailure)
    }

    /** Recognizes the recording at [path] in [from] and translates it into [to]. */
    fun audioTranslate(path: String, from: String, to: String, callback: AudioTranslateCallback) =
        postFile("speech", path, from, to, callback)

    /** Recognizes the text in the picture at [path] in [from] and translates it into [to]. */
    fun picTranslate(path: String, from: String, to: String, callback: PicTranslateCallback) =
        postFile("picture", path, from, to, callback)

    private fun postFile(endpoint: String, path: String, from: String, to: String, callback: AudioTranslateCallback) =
        post(endpoint, mapOf("from" to from, "to" to to), RequestBody.create(binary, File(path)),
            TranslationResult::class.java, callback::onSuccess, callback::onFail)

    /** Fetches the offline package of the on-device engine into [file]; [onDone] tells whether it is in. */
    fun downloadOfflinePackage(file: File, onDone: (Boolean) -> Unit) =
        post("offline", emptyMap(), RequestBody.create(binary, ByteArray(0)), OfflinePackage::class.java,
            { onDone(runCatching { file.writeText(it.glossary) }.isSuccess) }, { onDone(false) })

    /** Cancels the requests in flight. */
    fun cancel() {
        synchronized(calls) { calls.toList() }.forEach { it.cancel() }
    }

    /** Cancels the requests in flight and closes idle connections. */
    fun release() {
        cancel()
        client.connectionPool().evictAll()
    }

    private fun <T> post(
        endpoint: String,
        query: Map<String, String>,
        body: RequestBody,
        type: Class<T>,
        onResult: (T) -> Unit,
        onFail: () -> Unit
    ) {
        val url = HttpUrl.get(baseUrl).newBuilder().addPathSegments(endpoint)
        query.forEach { (name, value) -> url.addQueryParameter(name, value) }
        val call = client.newCall(Request.Builder().url(url.build()).post(body).build())
        synchronized(calls) { calls.add(call) }
        call.enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) = deliver(call) { onFail() }

            override fun onResponse(call: Call, response: Response) {
                val result = response.use {
                    if (it.isSuccessful) runCatching { gson.fromJson(it.body()!!.charStream(), type) }.getOrNull() else null
                }
                deliver(call) { if (result != null) onResult(result) else onFail() }
            }
        })
    }

    private fun deliver(call: Call, block: () -> Unit) {
        synchronized(calls) { calls.remove(call) }
        mainHandler.post { if (!call.isCanceled) block() }
    }
}
