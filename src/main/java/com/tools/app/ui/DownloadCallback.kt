/*
 * Reports the outcome of a document download with toasts: success names the file title and
 * FileUtils.getDownloadDir(), failure shows a fixed message, and progress updates are ignored.
 */
package com.tools.app.ui

import android.app.Activity
import com.tools.app.common.FileUtils
import com.tools.app.common.toast
import com.dorbevel.great.translator.R

class DownloadCallback(
    private val activity: Activity,
    private val fileName: String
) : FileUtils.Companion.DownloadListener {
    override fun onProgress(progress: Double) {
    }

    override fun onSuccess(filePath: String) {
        toast(
            activity.getString(
                R.string.doc_download_success,
                fileName,
                FileUtils.getDownloadDir()
            )
        )
    }

    override fun onFailure() {
        toast(R.string.doc_download_fail)
    }
}
