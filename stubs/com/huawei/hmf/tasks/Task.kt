// Stands in for HMS Core's task type (com.huawei.hmf.tasks.Task): the finished result or failure of a
// call to the HMS stand-ins, handed to the listeners as they are added.
package com.huawei.hmf.tasks

class Task<T>(private val result: T?, private val error: Exception?) {
    @Suppress("UNCHECKED_CAST")
    fun addOnSuccessListener(listener: (T) -> Unit): Task<T> {
        if (error == null) listener(result as T)
        return this
    }

    fun addOnFailureListener(listener: (Exception) -> Unit): Task<T> {
        error?.let(listener)
        return this
    }
}
