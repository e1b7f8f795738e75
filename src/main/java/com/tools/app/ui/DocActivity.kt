/*
 * Lets the user pick a document, see its name, send it for translation and reopen recent results.
 * A file arrives from the launching intent's data or from the file chooser. A chooser result must
 * have a supported MIME type before showDocPreview installs the upload panel and wires its
 * buttons. Tapping translate goes through checkPayment. startTranslate then puts the panel in a
 * busy state, disables the main actions and hands the Uri to BaiduTranslator; its callback either
 * stores a DocTranslation and opens the result screen, or shows an error, and restores the panel
 * in both cases. Separately, a coroutine collects the stored records and rebuilds the recent list
 * on each emission.
 */
package com.tools.app.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import com.`fun`.report.sdk.FunReportSdk
import com.dorbevel.great.translator.App
import com.tools.app.FlowEvents
import com.tools.app.base.BaseActivity
import com.tools.app.common.DataSource
import com.tools.app.common.FileUtils
import com.tools.app.common.checkPayment
import com.tools.app.common.checkVip
import com.tools.app.common.dp
import com.tools.app.common.formatSize
import com.tools.app.common.langName
import com.tools.app.databinding.ActivityDocBinding
import com.tools.app.databinding.ItemDocRecordBinding
import com.tools.app.databinding.LayoutDocTransUploadBinding
import com.tools.app.db.AppDatabase
import com.tools.app.db.DocTranslation
import com.tools.app.flowbus.observeEvent
import com.tools.app.request.BaiduTranslator
import com.tools.app.request.TranslateCallback
import com.tools.app.request.TranslateResult
import com.tools.app.utils.AppLogger
import com.tools.app.utils.SpanUtils
import com.dorbevel.great.translator.R
import com.dorbevel.great.translator.z.activity.DocTranslateResult
import dialog.MessageDialog
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class DocActivity : BaseActivity() {

    companion object {
        /**
         * A non-null intentUri becomes the intent data, so onCreate previews that document at
         * once; null opens the screen in its empty picker state.
         */
        fun start(context: Context, intentUri: Uri? = null) {
            val intent = Intent(context, DocActivity::class.java).apply {
                data = intentUri
            }
            context.startActivity(intent)
        }
    }

    private val mBinding by lazy {
        ActivityDocBinding.inflate(layoutInflater)
    }

    /**
     * Inflated once and reused: each showDocPreview clears previewContainer and re-adds this same
     * root, so choosing again replaces its text and listeners rather than stacking panels.
     */
    private val mUploadBinding by lazy {
        LayoutDocTransUploadBinding.inflate(layoutInflater)
    }

    /**
     * Registered as a field initializer because the Activity Result API needs launchers registered
     * before the activity starts. A null uri, from a cancelled chooser, does nothing. The MIME
     * type must be a key of DataSource.getMimeExtensions(); otherwise a dialog offers to reopen
     * the chooser by clicking uploadButton.
     */
    private val fileChooser = registerForActivityResult(FileChooseContract()) { uri: Uri? ->
        if (uri != null) {
            val mimeType = FileUtils.getMimeType(App.instance, uri)
            AppLogger.debug("select file uri=$uri mimeType = $mimeType")
            if (mimeType in DataSource.getMimeExtensions().keys) {
                // The MIME type is already resolved here, so showDocPreview does not query it
                // again when it builds a fallback name.
                showDocPreview(uri, mimeType)
            } else {
                MessageDialog(this).apply {
                    setTitle(getString(R.string.doc_trans_unsupported_title))
                    setMessage(getString(R.string.doc_trans_unsupported_content))
                    setPositiveButton(getString(R.string.doc_rechoose)) {
                        mBinding.uploadButton.performClick()
                    }
                }.show()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(mBinding.root)
        initView()
        val data = intent.data
        // Intent data from start() is previewed without the chooser's MIME check; its type is
        // looked up only if a fallback file name is needed.
        if (data != null) {
            showDocPreview(data)
        }
        FunReportSdk.getInstance().onEvent("w_d_c")
    }

    override fun onDestroy() {
        // The translator is told to cancel before teardown, because its callback updates this
        // activity's views and opens screens from it.
        BaiduTranslator.cancel()
        super.onDestroy()
    }

    override fun isStatusBarLight(): Boolean = true

    override fun isFitsSystemWindows(): Boolean = true

    /**
     * The Job returned is the record-collecting coroutine, because lifecycleScope.launch is the
     * last expression of the with block.
     */
    private fun initView(): Job = with(mBinding) {
        langBar.setFunction("doc")
        // Anchor the exchange icon to the parent and lay out both language labels around it
        with(langBar.getViewBinding()) {
            exchangeButton.layoutParams = (exchangeButton.layoutParams as ConstraintLayout.LayoutParams).apply {
                topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
            }
            exchangeButton.setImageResource(R.drawable.exchange_blue)
            fromLangText.layoutParams = (fromLangText.layoutParams as ConstraintLayout.LayoutParams).apply {
                startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                endToStart = R.id.exchange
                marginEnd = 0
            }

            toLangText.layoutParams = (toLangText.layoutParams as ConstraintLayout.LayoutParams).apply {
                startToEnd = R.id.exchange
                endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                marginStart = 0
            }
        }

        // The target language is reset to "zh" on every creation; the source language is whatever
        // langBar already holds.
        langBar.toLang = "zh"
        pickerArea.setOnClickListener {
            // pickerArea delegates to uploadButton, so both share one listener and report the same
            // upload event.
            uploadButton.performClick()
        }
        uploadButton.setOnClickListener {
            FunReportSdk.getInstance().onEvent("doc_upload")
            fileChooser.launch(null)
        }
        recordListButton.setOnClickListener {
            DocRecordActivity.start(this@DocActivity)
        }
        otherButton.setOnClickListener {
            FunReportSdk.getInstance().onEvent("doc_other")
            val intent = Intent(this@DocActivity, ExportExplainActivity::class.java)
            startActivity(intent)
        }
        // A CLOSE event on the flow bus finishes this screen, with this activity given as the
        // observer's owner.
        observeEvent<Any>(this@DocActivity, FlowEvents.CLOSE) {
            finish()
        }

        // lifecycleScope cancels this collection when the activity is destroyed. Each emission
        // clears the list and shows at most the first two records in the order allFlow gives them:
        // 5 records give 2 rows, and an empty list hides recordGroup.
        lifecycleScope.launch {
            AppDatabase.instance.docTranslationDao().allFlow().collect { records ->
                if (records.isNotEmpty()) {
                    recordGroup.visibility = View.VISIBLE
                    recordList.removeAllViews()
                    records.take(2).forEach {
                        val recordView = createRecordView(it)
                        recordList.addView(recordView)
                    }
                } else {
                    recordGroup.visibility = View.GONE
                }
            }
        }
    }

    private fun showDocPreview(uri: Uri, mimeType: String? = null) {
        mBinding.previewContainer.apply {
            removeAllViews()
            addView(mUploadBinding.root, ConstraintLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT))
        }

        // The content resolver's display name is used when available. Otherwise the name is a
        // fixed prefix, the current millis and the extension mapped from the MIME type, for
        // example prefix + 123 + ".pdf". An unmapped type leaves the name ending in a bare dot.
        val fileName = FileUtils.getDisplayName(App.instance, uri)
            ?: "文档${System.currentTimeMillis()}.${DataSource.getMimeExtensions()[mimeType ?: FileUtils.getMimeType(App.instance, uri)] ?: ""}"
        mUploadBinding.fileName.text = fileName
        mUploadBinding.reChoose.setOnClickListener {
            FunReportSdk.getInstance().onEvent("doc_reupload")
            fileChooser.launch(null)
        }
        mUploadBinding.startTranslate.setOnClickListener {
            FunReportSdk.getInstance().onEvent("doc_start")
            // The Boolean passed in only decides whether an extra event is reported; translation
            // starts whenever checkPayment invokes this block.
            checkPayment("doc") {
                if (it) {
                    FunReportSdk.getInstance().onEvent("pay_wd_s")
                }
                startTranslate(uri, fileName)
            }
        }
    }

    private fun startTranslate(uri: Uri, fileName: String) {
        // The busy state is shown first, so no other chooser or translation can be launched while
        // the request is pending.
        showTranslatingState()
        // The languages are read when the user taps and are captured by the callback, so the saved
        // record matches what was sent.
        val srcLang = mBinding.langBar.fromLang
        val dstLang = mBinding.langBar.toLang

        BaiduTranslator.translate(
            uri,
            fileName,
            srcLang,
            dstLang,
            object : TranslateCallback {
                // The record combines the file name, the source Uri as a string and the chosen
                // languages with the URL, format and size from the result. It is inserted before
                // the result screen opens, and the same object is passed to that screen.
                override fun onSuccess(result: TranslateResult) {
                    val docTranslation = DocTranslation().apply {
                        title = fileName
                        dstUrl = result.dstUrl
                        format = result.format
                        this.srcLang = srcLang
                        this.dstLang = dstLang
                        this.srcPath = uri.toString()
                        size = result.size
                    }
                    AppDatabase.instance.docTranslationDao().insert(docTranslation)
                    updateUploadSuccess()
                    DocTranslateResult.start(this@DocActivity, docTranslation)
                }

                // Failure restores the same idle panel as success, so the user can retry with the
                // same file, and then shows a message.
                override fun onFailure() {
                    updateUploadSuccess()
                    MessageDialog(this@DocActivity)
                        .setMessage(getString(R.string.translate_fail))
                        .show()
                }
            }
        )
    }

    /**
     * Undoes showTranslatingState; it runs after both success and failure.
     */
    private fun updateUploadSuccess() {
        mUploadBinding.uploadTitle.setText(R.string.doc_upload_success)
        mUploadBinding.startTranslate.isVisible = true
        mUploadBinding.reChoose.isVisible = true
        mUploadBinding.recognizeProgress.isVisible = false
        setActionsEnabled(true)
    }

    private fun setActionsEnabled(enabled: Boolean) {
        mBinding.otherButton.isEnabled = enabled
        mBinding.uploadButton.isEnabled = enabled
        mBinding.recordListButton.isEnabled = enabled
        mBinding.pickerArea.isEnabled = enabled
    }

    private fun showTranslatingState() {
        mUploadBinding.uploadTitle.setText(R.string.doc_translating)
        // isInvisible keeps the buttons' space in the layout, so the panel keeps its size while
        // the progress indicator shows.
        mUploadBinding.startTranslate.isInvisible = true
        mUploadBinding.reChoose.isInvisible = true
        mUploadBinding.recognizeProgress.isVisible = true
        setActionsEnabled(false)
    }

    private fun createRecordView(data: DocTranslation): View {
        // Inflated against recordList for its layout params but not attached; the collector in
        // initView adds it.
        val binding = ItemDocRecordBinding.inflate(
            layoutInflater,
            mBinding.recordList,
            false
        )

        binding.apply {
            titleText.text = data.title
            icon.setImageResource(DataSource.getDocumentIcon(data.format))

            // The language line reads: source name, 4dp gap, small exchange icon, 4dp gap, target
            // name.
            langText.text = SpanUtils()
                .append(langName(data.srcLang)).space(4.dp)
                .appendImage(R.drawable.exchange_small).space(4.dp)
                .append(langName(data.dstLang))
                .create()

            sizeText.text = data.size.formatSize()
        }

        binding.root.setOnClickListener {
            DocTranslateResult.start(this@DocActivity, data)
        }

        binding.downloadButton.setOnClickListener {
            FunReportSdk.getInstance().onEvent("doc_download")

            // The target path is computed before the VIP check. The download starts only if
            // checkVip runs its block, and DownloadCallback reports the result using the record's
            // title.
            val file = data.downloadFilePath()
            checkVip {
                FileUtils.downloadFile(data.dstUrl, file, DownloadCallback(this@DocActivity, data.title))
            }
        }

        return binding.root
    }
}
