package com.tools.app.common

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.os.Build
import androidx.activity.ComponentActivity
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat

/**
 * Runs [block] once the app may write to storage: at once from Android 10 on (downloads go to the
 * app's own folder) or when the permission is held; else after the user grants it.
 */
fun Activity.requestStorage(block: () -> Unit) {
    val permission = Manifest.permission.WRITE_EXTERNAL_STORAGE
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ||
        ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED
    ) {
        block()
    } else if (this is ComponentActivity) {
        activityResultRegistry.register("storage", ActivityResultContracts.RequestPermission()) { granted ->
            if (granted) block()
        }.launch(permission)
    }
}

fun Activity.withStoragePermission(block: () -> Unit) = requestStorage(block)

fun downloadFile(activity: Activity, block: () -> Unit) = activity.requestStorage(block)
