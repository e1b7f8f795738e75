package com.tools.app.request

/** A translated document: where to download it, its format (file extension) and its size in bytes. */
class TranslateResult(val dstUrl: String, val format: String, val size: Long)

interface TranslateCallback {
    fun onSuccess(result: TranslateResult)
    fun onFailure()
}

/** One translated line of a text translation. */
class TranslationSegment(val source: String, val target: String)

interface TextTranslateCallback {
    fun onResult(from: String, tolang: String, trans_result: List<TranslationSegment>)
    fun onFail()
}

/** The recognized source text of a recording or picture, its translation and, if any, the translation's audio. */
class TranslationResult(val source: String, val target: String, val targetTTS: String? = null)

interface AudioTranslateCallback {
    fun onSuccess(result: TranslationResult)
    fun onFail()
}

/** Picture translation answers like audio translation. */
typealias PicTranslateCallback = AudioTranslateCallback
