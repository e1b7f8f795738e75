// Stands in for the device camera that CameraHelper drives (on a phone: CameraX binding a preview and
// an image capture to the camera). No camera runs here: the stand-in "sees" the picture file that a
// test or the start command puts in front of it, and taking a picture copies that file.
package com.tools.app.stub

import android.view.View
import java.io.File

object DeviceCamera {
    /** The picture in front of the lens; null when there is none. */
    @Volatile
    var scene: File? = null

    /** The view showing the preview while the camera is open; null when it is closed. */
    var previewView: View? = null
        private set

    fun open(view: View) {
        previewView = view
    }

    fun close() {
        previewView = null
    }

    /** Writes what the lens sees to [output]; false when the camera is closed or sees nothing. */
    fun capture(output: File): Boolean {
        val picture = scene
        if (previewView == null || picture == null) return false
        picture.copyTo(output, overwrite = true)
        return true
    }
}
