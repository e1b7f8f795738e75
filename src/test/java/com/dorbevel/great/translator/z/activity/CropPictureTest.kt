/*
 * Tests CropPicture with two blank PNGs written to the cache. Rotating changes only the picture on
 * screen, and submitting returns OK with the list of result paths and the target language.
 */
package com.dorbevel.great.translator.z.activity

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Looper
import android.view.View
import com.dorbevel.great.translator.App
import com.tools.app.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CropPictureTest {
    private val app get() = App.instance

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Writes a fully transparent bitmap of the given size as a PNG and returns its file.
     */
    private fun picture(name: String, width: Int, height: Int) = File(app.cacheDir, name).apply {
        outputStream().use { Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    @Test
    fun cropRotatesTheShownPictureOnlyAndListsTheResults() {
        val wide = picture("wide.png", 40, 20)
        val other = picture("other.png", 30, 10)
        val intent = CropPicture.createIntent(app, arrayListOf(wide.path, other.path), "en", "zh")
        val crop = Robolectric.buildActivity(CropPicture::class.java, intent).setup().get()
        idle()
        crop.findViewById<View>(R.id.rotate_button).performClick()
        crop.findViewById<View>(R.id.submit_button).performClick()
        val result = shadowOf(crop).resultIntent
        assertEquals(Activity.RESULT_OK, shadowOf(crop).resultCode)
        val list = result.getStringArrayListExtra("resultList")!!
        // The rotated first picture is saved under a new path; its 40 by 20 source comes back as
        // 20 by 40, a quarter turn.
        assertNotEquals(wide.path, list[0])
        val rotated = BitmapFactory.decodeFile(list[0])
        assertEquals(20 to 40, rotated.width to rotated.height)
        // The second picture was not rotated, so its original path is returned.
        assertEquals(other.path, list[1])
        assertEquals("zh", result.getStringExtra("toLang"))
    }
}
