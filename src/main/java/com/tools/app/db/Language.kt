package com.tools.app.db

import com.tools.app.common.languageNameOf

/**
 * A language of the lists, read from common.json and voice.json: [code] is what the services take,
 * [zh] the Chinese name (its pinyin gives [letter], the index letter). Two languages are equal when
 * their codes are.
 */
class Language(val name: String, val code: String, var letter: String = defaultLetter(), var index: Int = 0) {
    var zh: String? = null

    override fun equals(other: Any?) = other is Language && other.code == code

    override fun hashCode() = code.hashCode()

    companion object {
        /** Detect the language of the input; a source only. */
        fun auto() = Language(languageNameOf("auto"), "auto")

        /** The letter of languages that are not indexed by pinyin. */
        fun defaultLetter() = "#"
    }
}
