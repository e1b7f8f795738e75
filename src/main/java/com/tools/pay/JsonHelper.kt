/*
 * One shared Gson instance, built once and returned on every call.
 */
package com.tools.pay

import com.google.gson.Gson

object JsonHelper {
    private val gson = Gson()

    fun getGson(): Gson = gson
}
