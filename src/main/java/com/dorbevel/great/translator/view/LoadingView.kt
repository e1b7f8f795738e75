package com.dorbevel.great.translator.view

import android.content.Context
import android.util.AttributeSet
import android.widget.ProgressBar

/**
 * A spinner that is shown while a list loads.
 */
class LoadingView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ProgressBar(context, attrs) {
    fun setLoading(loading: Boolean) {
        visibility = if (loading) VISIBLE else GONE
    }
}
