/*
 * Reads a whole asset file as text and closes the stream afterwards.
 */
package com.tools.app.utils

import android.content.Context

object AssetReader {
    fun readText(context: Context, fileName: String): String =
        context.assets.open(fileName).bufferedReader().use { it.readText() }
}
