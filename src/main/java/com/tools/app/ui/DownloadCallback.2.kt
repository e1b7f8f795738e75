package com.tools.app.ui

import com.tools.app.common.FileUtils
import com.tools.app.common.ToastUtils
import com.dorbevel.great.translator.R

/**
 * 下载回调
 */
class DownloadCallback(private val activity: DocRecordActivity,private val fileName:String):FileUtils.Companion.DownloadListener {
    /**
     * The message names the file and the folder from FileUtils.getDownloadDir().
     */
    override fun onSuccess(path: String) {
        val successText = activity.getString(
            R.string.doc_download_success, fileName,
            FileUtils.getDownloadDir()
        )
        ToastUtils.show(successText)

    }

    /**
     * Progress is not shown; the user only sees a message on success or failure.
     */
    override fun onProgress(progress: Double) {
    }

    override fun onFailure() {
        ToastUtils.showRes(R.string.doc_download_fail)
    }
}
