/*
 * Tests photo translation across PicTranslateActivity, CropPicture and
 * PicTranslationRecordActivity. Native graphics mode means bitmaps hold real pixels. Before each
 * test a local TranslationServer is placed behind BaiduTranslator and camera permission is
 * granted; DeviceCamera.scene supplies the photo. record inserts PicTranslation rows directly:
 * image paths are joined by newlines and the row id from insert is kept. The tests follow a photo
 * through crop, translation, storage, reopening and sharing. They also cover the record grid,
 * share apps that are not installed, and when the camera permission is explained.
 */
package com.tools.app.ui

import android.Manifest
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.dorbevel.great.translator.App
import com.dorbevel.great.translator.z.activity.CropPicture
import com.tools.app.R
import com.tools.app.db.AppDatabase
import com.tools.app.db.PicTranslation
import com.tools.app.request.BaiduTranslator
import com.tools.app.stub.DeviceCamera
import com.tools.app.stub.TranslationServer
import com.tools.pay.waitFor
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PicTranslateTest {
    private val server = TranslationServer()
    /**
     * Getters, so App.instance and the DAO are read again on each use rather than at construction.
     */
    private val app get() = App.instance
    private val dao get() = AppDatabase.instance.picTranslationDao()

    @Before
    fun setUp() {
        BaiduTranslator.baseUrl = server.start()
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
    }

    @After
    fun tearDown() {
        server.stop()
        BaiduTranslator.baseUrl = ""
        // scene is shared state, so it is reset to keep this test's photo from reaching other
        // tests.
        DeviceCamera.scene = null
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun picture(name: String, width: Int, height: Int) = File(app.cacheDir, name).apply {
        // A blank ARGB bitmap of the given size, saved as PNG at quality 100; only the file and
        // its size matter to these tests.
        outputStream().use { Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    private fun record(createdAt: Long, vararg images: File) = PicTranslation().apply {
        this.createdAt = createdAt
        // Multiple images share one string, one path per line; the two-image record below is the
        // one the grid shows as "1/2".
        this.images = images.joinToString("\n") { it.path }
        // insert returns the new row id, which is stored so tests can compare it with the "id"
        // extra.
        id = dao.insert(this)
    }

    @Test
    fun rotatedPhotoIsTranslatedStoredAndReopenedWithItsTexts() {
        // A 4 by 4 scene: the first 12 of 16 pixels, the top three rows, are red and the last row
        // is white; the stub returns "红色和白色" for it.
        val scene = Bitmap.createBitmap(IntArray(16) { if (it < 12) Color.RED else Color.WHITE }, 4, 4, Bitmap.Config.ARGB_8888)
        DeviceCamera.scene = File(app.cacheDir, "scene.png").apply { outputStream().use { scene.compress(Bitmap.CompressFormat.PNG, 100, it) } }
        val photo = Robolectric.buildActivity(PicTranslateActivity::class.java).setup().get()
        idle()
        photo.findViewById<View>(R.id.take_button).performClick()
        // The intent comes from nextStartedActivityForResult, and the crop result goes back under
        // the same intent.
        val cropIntent = shadowOf(photo).nextStartedActivityForResult.intent
        val crop = Robolectric.buildActivity(CropPicture::class.java, cropIntent).setup().get()
        crop.findViewById<View>(R.id.rotate_button).performClick()
        crop.findViewById<View>(R.id.submit_button).performClick()
        // The crop screen's result code and intent are passed to the photo screen by hand, because
        // these two activities were built separately.
        shadowOf(photo).receiveResult(cropIntent, shadowOf(crop).resultCode, shadowOf(crop).resultIntent)
        // Up to 10 000 ms is allowed for the upload and translation to finish.
        waitFor(10_000) { photo.findViewById<View>(R.id.result_group).visibility == View.VISIBLE }
        assertEquals("红色和白色", photo.findViewById<TextView>(R.id.result_text).text.toString())
        // first() takes the flow's current list, and single() checks that exactly one record was
        // stored.
        val stored = runBlocking { dao.allRecords().first() }.single()
        assertEquals(1, stored.imageCount())
        assertTrue(File(stored.cover()).length() > 0)
        assertEquals(1, photo.findViewById<ViewPager2>(R.id.result_pager).adapter!!.itemCount)

        // Opening with the stored "id" shows the saved text without using the camera.
        val intent = Intent(app, PicTranslateActivity::class.java).putExtra("id", stored.id)
        val reopened = Robolectric.buildActivity(PicTranslateActivity::class.java, intent).setup().get()
        idle()
        assertEquals("红色和白色", reopened.findViewById<TextView>(R.id.result_text).text.toString())
        reopened.findViewById<View>(R.id.share_button).performClick()
        idle()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.share_more).performClick()
        // share_more starts a chooser, and the text share sits inside it as EXTRA_INTENT.
        val shared = shadowOf(app).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("红色和白色", shared.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun recordsGridOpensARecordAndClearsAll() {
        // Two records 1000 ms apart; the newer one holds two images.
        val first = record(1_700_000_000_000, picture("a.png", 8, 8))
        record(1_700_000_001_000, picture("b.png", 8, 8), picture("c.png", 8, 8))
        val screen = Robolectric.buildActivity(PicTranslationRecordActivity::class.java).setup().get()
        idle()
        val grid = screen.findViewById<RecyclerView>(R.id.recycler_view)
        // Three items for two records: row 0 is a TextView with the date tag, row 1 has a "1/2"
        // count, and row 2 opens the older single-image record.
        waitFor { grid.adapter!!.itemCount == 3 }
        // The grid is measured and laid out by hand so that its child views exist to be read.
        grid.measure(1080, 1920)
        grid.layout(0, 0, 1080, 1920)
        val rows = (0 until grid.childCount).map { grid.getChildAt(it) }
        assertEquals(first.dateTag(), (rows[0] as TextView).text.toString())
        assertEquals("1/2", rows[1].findViewById<TextView>(R.id.count).text.toString())
        rows[2].performClick()
        val opened = shadowOf(screen).nextStartedActivity
        assertEquals(PicTranslateActivity::class.java.name, opened.component!!.className)
        assertEquals(first.id, opened.getLongExtra("id", 0))

        // Clearing asks for confirmation; the positive button deletes every row.
        screen.findViewById<View>(R.id.clear).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.dialog_positive).performClick()
        idle()
        assertEquals(0, runBlocking { dao.allRecords().first() }.size)
        // The list follows the table through Room's invalidation, which runs off the main thread.
        waitFor { screen.findViewById<View>(R.id.empty).visibility == View.VISIBLE }
    }

    @Test
    fun sharingToAnAppThatIsNotInstalledAsksToInstallIt() {
        val stored = record(1_700_000_000_000, picture("d.png", 8, 8))
        val intent = Intent(app, PicTranslateActivity::class.java).putExtra("id", stored.id)
        val photo = Robolectric.buildActivity(PicTranslateActivity::class.java, intent).setup().get()
        idle()
        photo.findViewById<View>(R.id.share_button).performClick()
        idle()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.share_wechat).performClick()
        // Neither share target is installed here, so each button shows an install prompt instead
        // of starting a share.
        assertEquals("请先安装微信", ShadowToast.getTextOfLatestToast())
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.share_qq).performClick()
        assertEquals("请先安装QQ", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun cameraExplainsItsPermissionBeforeTheFirstRequestOnly() {
        // With camera denied, the first screen shows camera_use_prompt and requests nothing. A
        // second screen requests CAMERA directly, so the explanation appears only before the first
        // request.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA)
        val first = Robolectric.buildActivity(PicTranslateActivity::class.java).setup().get()
        idle()
        val tip = ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.dialog_message).text.toString()
        assertEquals(app.getString(R.string.camera_use_prompt), tip)
        assertEquals(null, shadowOf(first).lastRequestedPermission)
        val second = Robolectric.buildActivity(PicTranslateActivity::class.java).setup().get()
        idle()
        assertEquals(listOf(Manifest.permission.CAMERA), shadowOf(second).lastRequestedPermission.requestedPermissions.toList())
    }
}
