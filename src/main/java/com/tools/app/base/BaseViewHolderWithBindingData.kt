package com.tools.app.base

import a1.a_2

open class BaseViewHolderWithBindingData<T, VB : a_2>(
    private val binding: VB,
    block: ((BaseViewHolderWithBindingData<T, VB>, VB) -> Unit)?
) : BaseViewHolder(binding.b(), {
    /**
     * The holder is cast unchecked to this type; a null block makes the callback a no-op.
     */
    block?.invoke(it as BaseViewHolderWithBindingData<T, VB>, binding)
}) {

    private var data: T? = null

    fun getBinding(): VB {
        return binding
    }

    fun getData(): T? {
        return data
    }

    fun setData(data: T?) {
        this.data = data
    }
}
