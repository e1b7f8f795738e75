/*
 * Wraps the package-level dp function as DisplayUtils.dp2px for callers.
 */
package com.tools.app.common

object DisplayUtils {
    fun dp2px(value: Int): Int = dp(value)
}
