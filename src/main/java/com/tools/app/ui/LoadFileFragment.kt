/*
 * Base for fragments that load a file from a url with an optional format, and that can toggle the
 * host's loading dialog. Both helpers do nothing unless the host activity is a BaseActivity.
 */
package com.tools.app.ui

import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.tools.app.base.BaseActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

abstract class LoadFileFragment : Fragment() {
    abstract fun loadFile(url: String, format: String = "")

    fun hideLoading() {
        if (activity is BaseActivity) {
            // Posting to Dispatchers.Main lets background callers use these helpers.
            lifecycleScope.launch(Dispatchers.Main) {
                (activity as BaseActivity).hideLoadingDialog()
            }
        }
    }

    fun showLoading() {
        if (activity is BaseActivity) {
            lifecycleScope.launch(Dispatchers.Main) {
                (activity as BaseActivity).showLoadingDialog("")
            }
        }
    }
}
