/*
 * Holds app-wide static tables: MIME-to-extension and extension-to-icon lookups for documents,
 * sample welcome translations, and the language lists. prepare() fills dictionary,
 * dictionaryByKey, languages and voices on an IO coroutine, using the common.json and voice.json
 * assets and a fixed list of codes. Until the returned Job completes, callers see empty or earlier
 * lists. The getter functions expose the same mutable collections that prepare() fills.
 */
package com.tools.app.common

import com.dorbevel.great.translator.App
import com.tools.app.db.Language
import com.tools.app.db.Translate
import com.tools.app.utils.AssetReader
import com.dorbevel.great.translator.R
import com.github.promeg.pinyinhelper.Pinyin
import java.text.Collator
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class DataSource {
    companion object {

        /**
         * Sorted by Chinese collation of each zh name, and each entry's index equals its position.
         */
        val dictionary = mutableListOf<Language>()
        /**
         * Keyed by language code and never cleared, so each prepare() run only adds or replaces
         * entries.
         */
        val dictionaryByKey = mutableMapOf<String, Language>()
        val languages = mutableListOf<Language>()
        @JvmField val voices = mutableListOf<Language>()

        @JvmField val mimeExtensions = mapOf(
            "application/msword" to "doc",
            "application/vnd.openxmlformats-officedocument.wordprocessingml.document" to "docx",
            "application/vnd.ms-excel" to "xls",
            "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet" to "xlsx",
            "application/vnd.ms-powerpoint" to "ppt",
            "application/vnd.openxmlformats-officedocument.presentationml.presentation" to "pptx",
            "application/pdf" to "pdf",
            "text/plain" to "txt",
            "text/html" to "html",
            "text/htm" to "htm",
            "text/xml" to "xml",
        )

        val documentExtensions = arrayOf("doc", "docx", "pdf", "xls", "xlsx", "html", "htm", "ppt", "pptx", "txt", "xml")

        /**
         * Lookup is by position and case-sensitive. For example, "xlsx" is index 4 and gives
         * ic_doc_x. An unknown type, or "PDF" in upper case, gives -1, so getOrNull returns null
         * and the ic_doc_f fallback is used.
         */
        fun iconForType(type: String): Int =
            documentIcons.getOrNull(documentExtensions.indexOf(type)) ?: R.drawable.ic_doc_f

        /**
         * Must stay parallel to documentExtensions, with one icon at the same index as its
         * extension.
         */
        val documentIcons = arrayOf(
            R.drawable.ic_doc_w,
            R.drawable.ic_doc_w,
            R.drawable.ic_doc_f,
            R.drawable.ic_doc_x,
            R.drawable.ic_doc_x,
            R.drawable.ic_doc_h,
            R.drawable.ic_doc_h,
            R.drawable.ic_doc_p,
            R.drawable.ic_doc_p,
            R.drawable.ic_doc_h,
            R.drawable.ic_doc_h,
        )

        val previewExtensions =
            arrayOf("html", "htm", "txt", "xml")

        private val officeExtensions = arrayOf("doc", "docx", "xls", "xlsx", "ppt", "pptx")

        /**
         * Reads the app name strings when the companion first initializes, so App.instance must
         * already be set by then.
         */
        val welcomeTranslations = mutableListOf(
            Translate().apply {
                source = "欢迎来到${App.instance.getString(R.string.app_name)}"
                target = "Welcome to the ${App.instance.getString(R.string.app_name_en)}"
            },
            Translate().apply {
                source = "你可以点击\"拍照翻译\"，快速翻译你想翻译的内容"
                target =
                    "You can click \"Photo Translation\" to quickly translate the content you want to translate."
            }

        )

        fun getMimeExtensions() = mimeExtensions

        fun getDocumentIcon(format: String) = iconForType(format)

        fun languages(): List<Language> = languages

        fun dictionaryLanguages(): List<Language> = dictionary

        /**
         * Returns the same voices list as getVoices.
         */
        fun voiceLanguages(): List<Language> = voices

        fun getVoices(): List<Language> = voices

        /**
         * Because the coroutine runs in GlobalScope, the load is not cancelled with any caller or
         * lifecycle; callers can join the returned Job to wait for it.
         */
        fun prepare(): Job {
            // Loading runs in a coroutine, so these lists stay empty until it finishes. Each list
            // is cleared before it is filled again.
            return GlobalScope.launch(Dispatchers.IO) {
                // Set before the try, so "auto" resolves even if common.json fails to load.
                dictionaryByKey["auto"] = Language.auto()
                try {
                    // A null parse result becomes an empty list. Any read, parse or indexing error
                    // falls into the empty catch below; if the error comes before clear(),
                    // dictionary keeps its previous contents.
                    val source = AssetReader.readText(App.instance, "common.json").run {
                        gson().fromJson<List<Language>>(this, ParameterizedTypeImpl(Language::class.java)) ?: emptyList()
                    }
                    dictionary.clear()
                    // A null entry or null zh compares as an empty string, so it sorts ahead of
                    // named entries.
                    val collator = Collator.getInstance(Locale.CHINA)
                    dictionary.addAll(source.sortedWith { lang0, lang1 ->
                        collator.compare(lang0?.zh ?: "", lang1?.zh ?: "")
                    })

                    dictionary.forEachIndexed { index, language ->
                        // index letter is the first letter of the pinyin of the Chinese name
                        val name = Pinyin.toPinyin(language.zh, "")
                        // For example, pinyin "fayu" gives letter "F". An empty pinyin string
                        // makes first() throw, which ends the loop in the catch and leaves the
                        // later entries without a letter, an index or a key entry.
                        val key =
                            name.toCharArray().first().toString().uppercase(Locale.ROOT)
                        language.letter = key
                        language.index = index
                        dictionaryByKey[language.code] = language
                    }
                } catch (ignore: Throwable) {}

                // The fixed order sets each entry's index from 0 to 19. Every entry gets the
                // default letter, and these entries are not added to dictionaryByKey.
                languages.clear()
                listOf(
                    "en",
                    "zh",
                    "jp",
                    "kor",
                    "pt",
                    "fra",
                    "de",
                    "it",
                    "spa",
                    "ru",
                    "nl",
                    "may",
                    "dan",
                    "swe",
                    "id",
                    "pl",
                    "rom",
                    "tr",
                    "el",
                    "hu"
                ).forEachIndexed { index, name ->
                    languages.add(
                        Language(
                            languageNameOf(name),
                            name,
                            Language.defaultLetter(),
                            index
                        )
                    )
                }

                // voices is cleared only after voice.json parses, so a failed read keeps the
                // earlier list. The default letter then overwrites any letter that came from the
                // JSON.
                try {
                    val source = AssetReader.readText(App.instance, "voice.json").run {
                        gson().fromJson<List<Language>>(this, ParameterizedTypeImpl(Language::class.java)) ?: emptyList()
                    }
                    voices.clear()
                    voices.addAll(source)
                    voices.forEach { it.letter = Language.defaultLetter() }
                } catch (ignore: Throwable) {
                }

            }
        }
    }
}
