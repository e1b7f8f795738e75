/*
 * Adds a typed data slot to a binding-backed view holder, and passes the holder and its binding to
 * the optional callback.
 */
package com.tools.app.base

import androidx.viewbinding.ViewBinding

open class BaseViewHolderWithBindingData<T, VB : ViewBinding>(
    val binding: VB,
    block: ((BaseViewHolderWithBindingData<T, VB>, VB) -> Unit)?
) : BaseViewHolder(binding.root, {
    block?.invoke(it as BaseViewHolderWithBindingData<T, VB>, binding)
}) {

    var data: T? = null
}
