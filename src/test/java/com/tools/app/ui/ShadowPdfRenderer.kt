/*
 * Robolectric shadows that let PdfRenderer and PdfRenderer.Page run off-device. The shadowed
 * renderer constructor reads the whole descriptor, checks the %PDF header and keeps one width and
 * height pair per page dictionary. openPage builds a real Page through reflection, and that Page's
 * shadowed constructor takes its size from the renderer's shadow. So a renderer must be built
 * before any page is opened, and the sizes list is only read after that.
 */
package com.tools.app.ui

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.pdf.PdfRenderer
import android.os.ParcelFileDescriptor
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadow.api.Shadow
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter.from
import java.io.FileInputStream
import java.io.IOException

/**
 * Stands in for the device's PDF engine, which Robolectric lacks: the pages are the page
 * dictionaries of the file (with their MediaBox), rendered as blank white pages of that size.
 */
@Implements(PdfRenderer::class)
class ShadowPdfRenderer {
    @RealObject
    private lateinit var real: PdfRenderer
    lateinit var sizes: List<IntArray>

    @Implementation
    protected fun __constructor__(input: ParcelFileDescriptor) {
        // ISO-8859-1 turns each byte into exactly one char, so binary stream data survives and the
        // regex can still find the ASCII keywords.
        val text = FileInputStream(input.fileDescriptor).readBytes().toString(Charsets.ISO_8859_1)
        // The \b after Page skips /Pages nodes, and the lazy [^>]*? stops the search at the first
        // '>' so a MediaBox is only taken from the same dictionary.
        sizes = Regex("/Type\\s*/Page\\b[^>]*?/MediaBox\\s*\\[([^]]*)]").findAll(text).map { m ->
            val box = m.groupValues[1].trim().split(Regex("\\s+")).map { it.toFloat() }
            // Width is x2 − x1 and height is y2 − y1, truncated: [10 20 110.5 220] gives 100 by
            // 200.
            intArrayOf((box[2] - box[0]).toInt(), (box[3] - box[1]).toInt())
        }.toList()
        if (!text.startsWith("%PDF") || sizes.isEmpty()) throw IOException("not a PDF")
    }

    @Implementation
    protected fun getPageCount() = sizes.size

    /**
     * A page index outside 0 until getPageCount() fails at the sizes lookup in ShadowPdfPage.
     */
    @Implementation
    protected fun openPage(index: Int): PdfRenderer.Page = ReflectionHelpers.callConstructor(
        PdfRenderer.Page::class.java, from(PdfRenderer::class.java, real), from(Int::class.javaPrimitiveType, index)
    )

    @Implementation
    protected fun close() {
    }
}

@Implements(PdfRenderer.Page::class)
class ShadowPdfPage {
    private lateinit var size: IntArray

    @Implementation
    protected fun __constructor__(renderer: PdfRenderer, index: Int) {
        size = Shadow.extract<ShadowPdfRenderer>(renderer).sizes[index]
    }

    @Implementation
    protected fun getWidth() = size[0]

    @Implementation
    protected fun getHeight() = size[1]

    /**
     * The clip, transform and mode are ignored, so the whole bitmap is filled white.
     */
    @Implementation
    protected fun render(bitmap: Bitmap, clip: Rect?, transform: Matrix?, mode: Int) = bitmap.eraseColor(Color.WHITE)

    @Implementation
    protected fun close() {
    }
}
