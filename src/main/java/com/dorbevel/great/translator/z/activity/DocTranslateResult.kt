/*
 * Shows a stored document translation and lets the user switch between its source and translated
 * files inside one viewer fragment. The record arrives as a serializable intent extra that start
 * puts under "param_item". onCreate rejects records without a translation path and picks
 * WebFragment or PdfViewFragment by format. Any other format goes to handleUnsupported. It then
 * wires the buttons, subscribes to RECORD_VIEWED and loads the source. A record whose id is null
 * is deleted when RECORD_VIEWED arrives or the format is unsupported, and leaving it asks for
 * confirmation first. showFragment must run before showSource or showTranslation, because both
 * load through currentFragment.
 */
package com.dorbevel.great.translator.z.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import com.`fun`.report.sdk.FunReportSdk
import com.tools.app.R
import com.tools.app.base.BaseActivity
import com.tools.app.common.FileUtils
import com.tools.app.common.SupportedFormats
import com.tools.app.common.UiUtils
import com.tools.app.common.withStoragePermission
import databinding.ActivityDocTranslateResultV7Binding
import com.tools.app.db.AppDatabase
import com.tools.app.db.DocTranslation
import com.tools.app.flowbus.FlowBus
import com.tools.app.FlowEvents
import com.tools.app.AppEvents
import dialog.ConfirmDialog
import com.tools.app.ui.LoadFileFragment
import com.tools.app.ui.PdfViewFragment
import com.tools.app.ui.WebFragment
import com.tools.app.utils.Logger
import com.dorbevel.great.translator.ui.DocRecord
import com.tools.app.ui.MainActivity

class DocTranslateResult : BaseActivity() {
    /**
     * Falls back to an empty DocTranslation when the extra is absent, and is read lazily on first
     * access, which is the log call in onCreate.
     */
    private val item by lazy { (intent.getSerializableExtra("param_item") ?: DocTranslation()) as DocTranslation }
    private val binding by lazy { ActivityDocTranslateResultV7Binding.inflate(layoutInflater) }
    private var currentFragment: LoadFileFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        Logger.log("showResult=>$item")
        // A record without a translated file can't be shown. A null id maps to -1, and then
        // nothing is deleted from the database before the toast and finish.
        if (item.translationPath.isEmpty()) {
            val id = item.id ?: -1L
            if (id != -1L) {
                AppDatabase.instance.docTranslationDao().deleteByIds(listOf(id))
            }
            UiUtils.showToast(R.string.failed_to_view_pic_record)
            finish()
            return
        }
        // Membership in SupportedFormats.webFormats() is checked first. Only the exact string
        // "pdf" selects PdfViewFragment, so "PDF" falls through to handleUnsupported.
        if (isWebFormat(item.format))
            showFragment(WebFragment())
        else if (isPdf(item.format))
            showFragment(PdfViewFragment())
        else
            handleUnsupported()
        if (item.translationPath.isEmpty()) {
            binding.translationButton.isEnabled = false
        }
        with(binding) {
            sourceButton.setOnClickListener(::onSourceClick)
            translationButton.setOnClickListener(::onTranslationClick)
            backButton.setOnClickListener(::onBackClick)
            downloadButton.setOnClickListener(::onDownloadClick)
        }
        // Bound to this activity as owner, and only acts on a record whose id is null: it deletes
        // it, notifies DOC_CHANGED listeners and closes.
        FlowBus.subscribe(this, AppEvents.RECORD_VIEWED) {
            if (item.id == null) {
                AppDatabase.instance.docTranslationDao().delete(item)
                FlowBus.post(FlowEvents.DOC_CHANGED)
                finish()
            }
        }
        // The source tab is the default. If no fragment was added, currentFragment is still null
        // and the load is skipped.
        showSource()
        FunReportSdk.getInstance().onEvent("zjsm_wd_p")
    }

    private fun showSource() {
        binding.sourceButton.isSelected = true
        binding.translationButton.isSelected = false
        // Both tabs reuse the one fragment and the record's single format, swapping only the path.
        currentFragment?.loadFile(item.sourcePath, item.format)
    }

    private fun showTranslation() {
        binding.sourceButton.isSelected = false
        binding.translationButton.isSelected = true
        currentFragment?.loadFile(item.translationPath, item.format)
    }

    private fun isPdf(type: String) = type == "pdf"

    private fun isWebFormat(type: String) = SupportedFormats.webFormats().contains(type)

    private fun onSourceClick(view: View) {
        showSource()
    }

    private fun onTranslationClick(view: View) {
        showTranslation()
    }


    private fun onBackClick(view: View) = confirmExit()

    /**
     * Downloads the translated file, not the source, under the record's file name, and only inside
     * the withStoragePermission block.
     */
    private fun onDownloadClick(view: View) {
        FunReportSdk.getInstance().onEvent("doc_result_download")
        val fileName = item.fileName
        withStoragePermission {
            FileUtils.download(
                this,
                item.translationPath,
                fileName,
                object : FileUtils.Companion.DownloadCallback {
                    override fun onProgress(progress: Double) {

                    }

                    override fun onFailure() {
                        UiUtils.showToast(R.string.doc_download_fail)
                    }

                    override fun onSuccess(path: String) {
                        UiUtils.showToast(
                            getString(
                                R.string.doc_download_success,
                                fileName,
                                FileUtils.downloadDir
                            )
                        )
                    }

                })
        }
    }

    /**
     * A record with a null id gets a confirm dialog whose OK opens MainActivity before finishing,
     * while cancel leaves the screen as is. A record with an id just finishes.
     */
    private fun confirmExit() {
        if (item.id == null) {
            val dialog = ConfirmDialog(this)
            dialog.setMessage(getString(R.string.recognition_result_exit_tips))
            dialog.setPositiveButton(getString(R.string.ok)) {
                MainActivity.start(this)
                finish()
            }
            dialog.setNegativeButton(getString(R.string.cancel))
            dialog.show()
        } else {
            finish()
        }
    }

    /**
     * Shows the toast, removes a record with a null id and announces the change, then opens
     * DocRecord and closes this screen.
     */
    private fun handleUnsupported() {
        UiUtils.showToast(R.string.doc_x5_unsupported_toast)
        if (item.id == null) {
            AppDatabase.instance.docTranslationDao().delete(item)
            FlowBus.post(FlowEvents.DOC_CHANGED)
        }
        DocRecord.start(this)
        finish()
    }

    /**
     * Routes system back through the same confirmation as the on-screen back button.
     */
    @SuppressLint("GestureBackNavigation")
    override fun onBackPressed() {
        confirmExit()
    }

    /**
     * Commits synchronously, so the fragment is attached before showSource calls loadFile on it.
     * The state-loss variant also commits after state has been saved.
     */
    private fun showFragment(fragment: LoadFileFragment) {
        supportFragmentManager.beginTransaction()
            .setReorderingAllowed(true)
            .add(R.id.result_content, fragment, "fragment")
            .show(fragment).commitNowAllowingStateLoss()
        currentFragment = fragment
    }

    companion object {
        /**
         * The extra key must match the "param_item" key read by item.
         */
        fun start(context: Context, item: DocTranslation) {
            val intent = Intent(context, DocTranslateResult::class.java)
            Logger.log("show=>$item")
            intent.putExtra("param_item", item)
            context.startActivity(intent)
        }
    }

}
