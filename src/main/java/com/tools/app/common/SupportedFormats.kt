package com.tools.app.common

/**
 * The document formats and languages the app supports.
 */
object SupportedFormats {
    /** Nothing here reads the start time. */
    fun setStartTime(time: Long) {
    }

    /** Loads the language lists (DataSource.prepare()); the Job ends when they are loaded. */
    fun load() = DataSource.prepare()

    /** Document extension by MIME type. */
    val mimeExtensions get() = DataSource.mimeExtensions

    fun iconRes(format: String) = DataSource.iconForType(format)

    /** The formats the result screen shows as a web page. */
    fun webFormats(): Collection<String> = DataSource.previewExtensions.asList()
}
