/*
 * Gives fragments a shared base: it stores the host activity at attach time and turns lifecycle
 * events into onVisible and onFirstResume hooks for subclasses. The first onResume fires onVisible
 * and then onFirstResume, once only; after that, onVisible comes only from the fragment being
 * shown again through onHiddenChanged.
 */
package com.tools.app.base

import android.content.Context
import androidx.activity.ComponentActivity
import androidx.fragment.app.Fragment

open class BaseFragment : Fragment() {
    private lateinit var hostActivity: ComponentActivity
    private var initialized = false

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host context must be a ComponentActivity, or this cast throws.
        setHostActivity(context as ComponentActivity)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            onVisible()
        }
    }

    override fun onResume() {
        super.onResume()
        if (!initialized) {
            initialized = true
            onVisible()
            onFirstResume()
        }
    }

    protected fun getHostActivity(): ComponentActivity {
        return hostActivity
    }

    protected fun setHostActivity(hostActivity: ComponentActivity) {
        this.hostActivity = hostActivity
    }

    open fun onVisible() {
        return
    }

    open fun onFirstResume() {
        return
    }

    open fun consumeBackPress(): Boolean {
        return false
    }
}
