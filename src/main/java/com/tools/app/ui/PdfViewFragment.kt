/*
 * Downloads a pdf into the cache folder and renders it as one bitmap per page, stacked in a
 * vertical list inside a scroll view. loadFile stores the url and fetches at once only if the list
 * already exists; otherwise onCreateView fetches the stored url. A finished download is drawn only
 * while its url is still the latest one stored.
 */
package com.tools.app.ui

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.pdf.PdfRenderer
import android.os.Bundle
import android.os.ParcelFileDescriptor
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import com.tools.app.common.FileUtils
import java.io.File

/**
 * Shows a pdf page under page with the platform PdfRenderer. The file (a url or a content uri) is
 * first fetched into the cache folder. A file asked for before the view exists is shown when the
 * view is created.
 */
class PdfViewFragment : LoadFileFragment() {
    /**
     * Set only between onCreateView and onDestroyView; while it is null, loadFile just records the
     * url and showPages returns early.
     */
    private var pages: LinearLayout? = null
    private var url: String? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val list = LinearLayout(requireContext()).apply { orientation = LinearLayout.VERTICAL }
        pages = list
        url?.let { fetch(it) }
        return ScrollView(requireContext()).apply { addView(list) }
    }

    override fun onDestroyView() {
        pages = null
        super.onDestroyView()
    }

    override fun loadFile(url: String, format: String) {
        this.url = url
        if (pages != null) fetch(url)
    }

    private fun fetch(url: String) {
        showLoading()
        val file = File(requireContext().cacheDir, "pdf_${url.hashCode()}.pdf")
        FileUtils.downloadFile(url, file.path, object : FileUtils.Companion.DownloadListener {
            override fun onProgress(progress: Double) {
            }

            override fun onSuccess(path: String) {
                hideLoading()
                // Only the latest request is shown.
                if (url == this@PdfViewFragment.url) showPages(File(path))
            }

            override fun onFailure() {
                hideLoading()
            }
        })
    }

    private fun showPages(file: File) {
        val list = pages ?: return
        list.removeAllViews()
        // Each page is scaled to the screen width with its aspect ratio kept: a 612x792 page on a
        // 1080 px screen gives a 1080x1397 bitmap, the integer division dropping the fraction.
        val width = resources.displayMetrics.widthPixels
        // PdfRenderer allows one open page at a time, so each page is closed by its own use block
        // before the next opens; the outer use closes the renderer.
        PdfRenderer(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY)).use { renderer ->
            for (i in 0 until renderer.pageCount) {
                renderer.openPage(i).use { page ->
                    val bitmap = Bitmap.createBitmap(width, width * page.height / page.width, Bitmap.Config.ARGB_8888)
                    // Areas the pdf leaves unpainted would stay transparent, so the bitmap starts
                    // white.
                    bitmap.eraseColor(Color.WHITE)
                    page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
                    list.addView(ImageView(requireContext()).apply { setImageBitmap(bitmap) })
                }
            }
        }
    }
}
