package com.tools.app.common

import android.content.Context
import androidx.camera.view.PreviewView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.tools.app.stub.DeviceCamera
import java.io.File

/**
 * The camera: a preview in a PreviewView, open until the screen ([Context] as a LifecycleOwner) is
 * destroyed, and pictures taken into the cache folder "camera".
 */
class CameraHelper private constructor() {

    fun startPreview(context: Context, previewView: PreviewView) {
        DeviceCamera.open(previewView)
        (context as? LifecycleOwner)?.lifecycle?.addObserver(object : LifecycleEventObserver {
            override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                if (event == Lifecycle.Event.ON_DESTROY && DeviceCamera.previewView === previewView) DeviceCamera.close()
            }
        })
    }

    /** [onTaken] gets the new picture's path, or null when no picture could be taken. */
    fun takePicture(context: Context, onTaken: (String?) -> Unit) {
        val file = File.createTempFile("IMG_", ".png", File(context.cacheDir, "camera").apply { mkdirs() })
        onTaken(if (DeviceCamera.capture(file)) file.path else null.also { file.delete() })
    }

    companion object {
        private val instance = CameraHelper()

        @JvmStatic
        fun getInstance() = instance
    }
}
