package com.tools.app.v7ui.adapter

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RectF
import android.view.MotionEvent
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.tools.app.common.dp
import java.io.File
import kotlin.math.hypot

/**
 * ViewPager2 pages showing pictures whole. The page at [setPosition] can be rotated, flipped and,
 * while crop is on, cropped with a frame dragged by its corners. [getResultList] gives the pictures
 * as edited: an edited picture is written to a new file, an unedited one keeps its own.
 */
class ImageEditAdapter(private val activity: Activity) : RecyclerView.Adapter<ImageEditAdapter.PageHolder>() {

    interface OnCropChangeListener {
        fun onCropChanged(isCrop: Boolean)
    }

    /** A picture's edits; [crop] is the kept part, as fractions of the rotated and flipped picture. */
    private class Page(val path: String) {
        var rotation = 0
        var flipped = false
        val crop = RectF(WHOLE)

        fun isEdited() = rotation != 0 || flipped || crop != WHOLE
    }

    private val pages = ArrayList<Page>()
    private var isCrop = false
    private var isSliding = true
    private var position = 0
    private var viewWidth = 0
    private var viewHeight = 0
    private var cropChangeListener: OnCropChangeListener? = null

    /** [isSliding] false: while crop is on, every drag on a page moves the frame instead of turning the page. */
    fun setImages(images: List<String>, isCrop: Boolean, isSliding: Boolean) {
        pages.clear()
        images.mapTo(pages) { Page(it) }
        this.isCrop = isCrop
        this.isSliding = isSliding
        notifyDataSetChanged()
    }

    fun setCropChangeListener(listener: OnCropChangeListener) {
        cropChangeListener = listener
    }

    /** The pager's size; pictures are decoded no larger than it. */
    fun setViewSize(width: Int, height: Int) {
        viewWidth = width
        viewHeight = height
        notifyDataSetChanged()
    }

    /** The page that rotate and flip work on. */
    fun setPosition(position: Int) {
        this.position = position
    }

    fun rotate() = edit { rotation = (rotation + 90) % 360 }

    fun flip() = edit { flipped = !flipped }

    /** Turns crop on or off; either way every frame starts again from the whole picture. */
    fun reset() {
        isCrop = !isCrop
        pages.forEach { it.crop.set(WHOLE) }
        notifyDataSetChanged()
        cropChangeListener?.onCropChanged(isCrop)
    }

    private fun edit(change: Page.() -> Unit) {
        val page = pages.getOrNull(position) ?: return
        page.change()
        page.crop.set(WHOLE)
        notifyItemChanged(position)
    }

    fun getResultList(): ArrayList<String> = pages.mapTo(ArrayList()) { page ->
        if (!page.isEdited()) return@mapTo page.path
        val edited = decode(page, 0)
        val c = page.crop
        val kept = Bitmap.createBitmap(
            edited, (c.left * edited.width).toInt(), (c.top * edited.height).toInt(),
            (c.width() * edited.width).toInt().coerceAtLeast(1), (c.height() * edited.height).toInt().coerceAtLeast(1)
        )
        val file = File.createTempFile("EDIT_", ".png", File(activity.cacheDir, "crop").apply { mkdirs() })
        file.outputStream().use { kept.compress(Bitmap.CompressFormat.PNG, 100, it) }
        file.path
    }

    /** The page's picture rotated and flipped, decoded to fit [maxSide] px (0: full size). */
    private fun decode(page: Page, maxSide: Int): Bitmap {
        val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(page.path, options)
        options.inSampleSize = 1
        while (maxSide > 0 && maxOf(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= maxSide) {
            options.inSampleSize *= 2
        }
        options.inJustDecodeBounds = false
        val picture = BitmapFactory.decodeFile(page.path, options)
        val matrix = Matrix().apply {
            postRotate(page.rotation.toFloat())
            if (page.flipped) postScale(-1f, 1f)
        }
        return Bitmap.createBitmap(picture, 0, 0, picture.width, picture.height, matrix, true)
    }

    override fun getItemCount() = pages.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = PageHolder(PageView())

    override fun onBindViewHolder(holder: PageHolder, position: Int) {
        val page = pages[position]
        (holder.view as PageView).page = page
        holder.view.setImageBitmap(decode(page, maxOf(viewWidth, viewHeight)))
    }

    class PageHolder(val view: ImageView) : RecyclerView.ViewHolder(view)

    /** A picture fitted into the page, with the crop frame over it while crop is on. */
    private inner class PageView : AppCompatImageView(activity) {
        var page: Page? = null
        private var corner = -1
        private val shade = Paint().apply { color = Color.argb(128, 0, 0, 0) }
        private val line = Paint().apply {
            color = Color.WHITE
            style = Paint.Style.STROKE
            strokeWidth = dp(2f)
        }

        init {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            scaleType = ScaleType.FIT_CENTER
        }

        /** Where the picture is drawn, in view coordinates. */
        private fun pictureRect(): RectF {
            val d = drawable ?: return RectF()
            return RectF(0f, 0f, d.intrinsicWidth.toFloat(), d.intrinsicHeight.toFloat()).also { imageMatrix.mapRect(it) }
        }

        private fun frame(): RectF {
            val p = pictureRect()
            val c = page?.crop ?: WHOLE
            return RectF(p.left + c.left * p.width(), p.top + c.top * p.height(), p.left + c.right * p.width(), p.top + c.bottom * p.height())
        }

        override fun onDraw(canvas: Canvas) {
            super.onDraw(canvas)
            if (!isCrop) return
            val f = frame()
            canvas.drawRect(0f, 0f, width.toFloat(), f.top, shade)
            canvas.drawRect(0f, f.bottom, width.toFloat(), height.toFloat(), shade)
            canvas.drawRect(0f, f.top, f.left, f.bottom, shade)
            canvas.drawRect(f.right, f.top, width.toFloat(), f.bottom, shade)
            canvas.drawRect(f, line)
        }

        override fun onTouchEvent(event: MotionEvent): Boolean {
            val crop = page?.crop
            if (!isCrop || crop == null) return false
            val f = frame()
            val corners = listOf(f.left to f.top, f.right to f.top, f.left to f.bottom, f.right to f.bottom)
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    val distances = corners.map { hypot(it.first - event.x, it.second - event.y) }
                    val nearest = distances.indices.minByOrNull { distances[it] }!!
                    corner = if (!isSliding || distances[nearest] < dp(32f)) nearest else -1
                    if (corner < 0) return false
                    parent.requestDisallowInterceptTouchEvent(true)
                }
                MotionEvent.ACTION_MOVE -> {
                    val p = pictureRect()
                    val x = ((event.x - p.left) / p.width()).coerceIn(0f, 1f)
                    val y = ((event.y - p.top) / p.height()).coerceIn(0f, 1f)
                    if (corner % 2 == 0) crop.left = minOf(x, crop.right - MIN_SIZE) else crop.right = maxOf(x, crop.left + MIN_SIZE)
                    if (corner < 2) crop.top = minOf(y, crop.bottom - MIN_SIZE) else crop.bottom = maxOf(y, crop.top + MIN_SIZE)
                    invalidate()
                }
            }
            return true
        }
    }

    private companion object {
        val WHOLE = RectF(0f, 0f, 1f, 1f)
        const val MIN_SIZE = 0.1f
    }
}
