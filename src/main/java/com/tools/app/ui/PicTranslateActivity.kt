/*
 * Runs a capture, crop and translate chain. Taken pictures gather in pictures, go to CropPicture
 * through the crop launcher, and the paths it returns are sent to BaiduTranslator one at a time by
 * translate. drawTranslation writes each result onto its picture. When every path has a result,
 * the set is stored and handed to showResult, which fills the pager, the text and the list the
 * share dialog gets. fromLang and toLang start as auto and zh, then keep whatever languages crop
 * returns.
 */
package com.tools.app.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.Bundle
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.view.View
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import com.dorbevel.great.translator.z.activity.CropPicture
import com.tools.pay.JsonHelper
import com.tools.app.R
import com.tools.app.base.BaseActivity
import com.tools.app.common.CameraHelper
import com.tools.app.common.showToast
import com.tools.app.databinding.ActivityPicTranslateBinding
import com.tools.app.db.AppDatabase
import com.tools.app.db.PicTranslation
import com.tools.app.request.BaiduTranslator
import com.tools.app.request.PicTranslateCallback
import com.tools.app.request.ResultItem
import com.tools.app.request.TranslationResult
import com.tools.app.v7ui.adapter.ImageEditAdapter
import com.tools.app.v7ui.dialog.ShareDialog
import java.io.File

/**
 * Photo translation. Without a record id: the camera; its pictures go to CropPicture, the edited
 * ones are translated, drawn over with their translations, stored as a PicTranslation and shown.
 * With an id: the stored record's pictures and texts.
 */
class PicTranslateActivity : BaseActivity() {
    companion object {
        /**
         * An id of 0, the default, opens the camera; any other value is looked up as a stored
         * record. A context that is not an Activity needs FLAG_ACTIVITY_NEW_TASK to start an
         * activity.
         */
        fun start(context: Context, id: Long = 0) {
            val intent = Intent(context, PicTranslateActivity::class.java).putExtra("id", id)
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }

    private val binding by lazy { ActivityPicTranslateBinding.inflate(layoutInflater) }
    private val resultAdapter = ImageEditAdapter(this)
    private val pictures = ArrayList<String>()
    private val results = ArrayList<ResultItem>()
    private var fromLang = "auto"
    private var toLang = "zh"
    /**
     * Registered in a field initializer, so registration happens before the activity starts, as
     * the result API requires.
     */
    private val crop = registerForActivityResult(ActivityResultContracts.StartActivityForResult(), ::onCropResult)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        binding.resultPager.adapter = resultAdapter
        binding.shareButton.setOnClickListener { ShareDialog(this, results).show() }
        val id = intent.getLongExtra("id", 0)
        if (id != 0L) {
            val record = AppDatabase.instance.picTranslationDao().byId(id)
            if (record == null) return finish()
            val sources = JsonHelper.getGson().fromJson(record.sources, Array<String>::class.java)
            val targets = JsonHelper.getGson().fromJson(record.targets, Array<String>::class.java)
            // images holds one path per line, and sources and targets are JSON arrays in the same
            // order. The image count sets the number of items, and a text missing at an index
            // becomes an empty string.
            showResult(record.images.lines().mapIndexed { i, path -> ResultItem(path, sources.getOrElse(i) { "" }, targets.getOrElse(i) { "" }) })
            return
        }
        // After a recreation the fragment manager restores the camera fragment itself, so the
        // fragment is added only on a fresh start.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().replace(R.id.camera_container, CameraFragment()).commit()
        }
        binding.takeButton.setOnClickListener { takePicture() }
        binding.doneButton.setOnClickListener { cropPictures() }
        binding.recordButton.setOnClickListener { PicTranslationRecordActivity.startRecordActivity(this) }
    }

    /** One picture goes to crop at once; with "several" checked they gather until done is tapped. */
    private fun takePicture() {
        CameraHelper.getInstance().takePicture(this) { path ->
            if (path == null) {
                showToast(R.string.pic_take_fail)
                return@takePicture
            }
            pictures.add(path)
            // With multiButton unchecked, each picture goes straight to crop on its own.
            if (!binding.multiButton.isChecked) return@takePicture cropPictures()
            binding.doneButton.visibility = View.VISIBLE
            binding.doneButton.text = getString(R.string.pic_done, pictures.size)
        }
    }

    private fun cropPictures() {
        // The request gets its own copy of the list, which the clear below leaves intact.
        crop.launch(CropPicture.createIntent(this, ArrayList(pictures), fromLang, toLang))
        pictures.clear()
        binding.doneButton.visibility = View.GONE
    }

    /** Crop's languages are kept; its result list, when it has one, is translated. */
    private fun onCropResult(result: ActivityResult) {
        val data = result.data
        if (result.resultCode != Activity.RESULT_OK || data == null) return
        fromLang = data.getStringExtra("fromLang") ?: fromLang
        toLang = data.getStringExtra("toLang") ?: toLang
        // Without a result list the returned languages are still kept, but nothing is translated.
        val list = data.getStringArrayListExtra("resultList") ?: return
        showLoading(getString(R.string.translating))
        translate(list, emptyList())
    }

    /** Translates [paths] one after another; [done] holds the pictures translated so far. */
    private fun translate(paths: List<String>, done: List<ResultItem>) {
        // done grows by one per success, so its size is both the count and the index of the next
        // path. With three paths, indexes 0, 1 and 2 are sent in turn, and the fourth call stores
        // the record. An empty list stores and shows an empty record at once.
        if (done.size == paths.size) {
            hideLoading()
            val record = PicTranslation().apply {
                images = done.joinToString("\n") { it.path }
                sources = JsonHelper.getGson().toJson(done.map { it.source })
                targets = JsonHelper.getGson().toJson(done.map { it.target })
            }
            AppDatabase.instance.picTranslationDao().insert(record)
            return showResult(done)
        }
        val path = paths[done.size]
        BaiduTranslator.picTranslate(path, fromLang, toLang, object : PicTranslateCallback {
            override fun onSuccess(result: TranslationResult) =
                translate(paths, done + ResultItem(drawTranslation(path, result.target), result.source, result.target))

            // A failure ends the chain: the pictures translated so far are neither stored nor
            // shown.
            override fun onFail() {
                hideLoading()
                showToast(R.string.pic_translate_fail)
            }
        })
    }

    /** The picture at [path] with [text] written over its lower part, saved among the translations. */
    private fun drawTranslation(path: String, text: String): String {
        // decodeFile returns an immutable bitmap, and the Canvas below needs the mutable ARGB_8888
        // copy.
        val bitmap = BitmapFactory.decodeFile(path).copy(Bitmap.Config.ARGB_8888, true)
        // Text size follows the picture width, with a floor of 12 px. A 1080 px wide picture gets
        // 60 px text, a 30 px margin and a 1020 px wrap width.
        val paint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply { textSize = maxOf(12f, bitmap.width / 18f) }
        val margin = paint.textSize / 2
        @Suppress("DEPRECATION")
        val layout = StaticLayout(text, paint, (bitmap.width - 2 * margin).toInt().coerceAtLeast(1), Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false)
        // The band is the text height plus a margin above and below, anchored to the bottom edge.
        // Text taller than the picture starts at the top.
        val top = maxOf(0f, bitmap.height - layout.height - 2 * margin)
        val canvas = Canvas(bitmap)
        // A white band at alpha 200 of 255 sits under the text.
        canvas.drawRect(0f, top, bitmap.width.toFloat(), bitmap.height.toFloat(), Paint().apply { color = Color.argb(200, 255, 255, 255) })
        canvas.translate(margin, top + margin)
        layout.draw(canvas)
        // Each call writes a new, uniquely named PNG, and the picture at path is left as it was.
        val file = File.createTempFile("PIC_", ".png", File(filesDir, "pic_translation").apply { mkdirs() })
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file.path
    }

    private fun showResult(items: List<ResultItem>) {
        results.clear()
        results.addAll(items)
        binding.resultGroup.visibility = View.VISIBLE
        resultAdapter.setImages(items.map { it.path }, isCrop = false, isSliding = true)
        // Posted so that the pager has been laid out and reports its real width and height.
        binding.resultPager.post { resultAdapter.setViewSize(binding.resultPager.width, binding.resultPager.height) }
        binding.resultText.text = items.joinToString("\n\n") { it.target }
    }
}
