package com.tools.app.common

import com.dorbevel.great.translator.App
import com.dorbevel.great.translator.R
import com.google.gson.Gson
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

/**
 * The name shown for a language code: its Chinese name from common.json (loaded by
 * DataSource.prepare()), "auto" as detection, else the code itself.
 */
fun languageNameOf(code: String): String =
    if (code == "auto") App.instance.getString(R.string.lang_auto)
    else DataSource.dictionaryByKey[code]?.run { zh ?: name } ?: code

fun languageName(code: String) = languageNameOf(code)

fun langName(code: String) = languageNameOf(code)

fun getLanguageName(code: String) = languageNameOf(code)

fun displayText(code: String) = languageNameOf(code)

fun String.displayName() = languageNameOf(this)

private val gson = Gson()

fun gson(): Gson = gson

/** The type List<[element]>, for Gson. */
class ParameterizedTypeImpl(private val element: Class<*>) : ParameterizedType {
    override fun getActualTypeArguments(): Array<Type> = arrayOf(element)

    override fun getRawType(): Type = List::class.java

    override fun getOwnerType(): Type? = null
}
