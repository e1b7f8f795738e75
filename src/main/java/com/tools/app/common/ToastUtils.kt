package com.tools.app.common

import android.view.View
import android.widget.ImageView
import com.tools.app.R

object ToastUtils {
    fun showToast(resId: Int) = com.tools.app.common.showToast(resId)

    /** Loads an image from a path or address ([src]'s text). */
    fun loadImage(imageView: ImageView, src: Any?) = UiUtils.loadImage(imageView, src?.toString() ?: "", 0)

    fun dp(value: Int): Int = com.tools.app.common.dp(value)

    /** True when [view] was clicked less than [interval] ms ago; the click time is kept on the view. */
    fun isFastClick(view: View, interval: Long): Boolean {
        val now = System.currentTimeMillis()
        val last = view.getTag(R.id.last_click_time) as Long?
        view.setTag(R.id.last_click_time, now)
        return last != null && now - last < interval
    }
}
