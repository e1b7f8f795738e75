package com.tools.app

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import com.dorbevel.great.translator.App
import com.tools.app.common.ActivityTracker
import com.tools.app.common.startFrom

/**
 * Runtime permissions: each request shows why the permission is needed (the rationale) while the
 * system asks.
 */
object PermissionTool {
    private var nextKey = 0

    fun hasPermission(permission: String): Boolean =
        ContextCompat.checkSelfPermission(App.instance, permission) == PackageManager.PERMISSION_GRANTED

    /** Opens this app's page in the system settings, where a permanently denied permission can be granted. */
    fun openAppSettings() {
        startFrom(ActivityTracker.currentActivity, Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + App.instance.packageName)))
    }

    /**
     * [onDenied] gets true when the permission is denied for good: the system will not ask again, so
     * only the settings page can grant it.
     */
    fun requestPermission(
        activity: FragmentActivity,
        permission: String,
        rationale: String,
        onGranted: () -> Unit,
        onDenied: (permanentlyDenied: Boolean) -> Unit
    ) {
        if (hasPermission(permission)) {
            onGranted()
            return
        }
        ask(activity, listOf(permission to rationale)) { granted ->
            if (granted[permission] == true) onGranted()
            else onDenied(!ActivityCompat.shouldShowRequestPermissionRationale(activity, permission))
        }
    }

    /** Asks for the permissions not granted yet, each pair being a permission and its rationale; [onDone] runs after the answer. */
    fun request(activity: Activity, permissions: Array<Pair<String, String>>, onDone: () -> Unit) {
        val missing = permissions.filter { !hasPermission(it.first) }
        if (missing.isEmpty() || activity !is ComponentActivity) {
            onDone()
            return
        }
        ask(activity, missing) { onDone() }
    }

    private fun ask(activity: ComponentActivity, permissions: List<Pair<String, String>>, onResult: (Map<String, Boolean>) -> Unit) {
        Toast.makeText(activity, permissions.joinToString("\n") { it.second }, Toast.LENGTH_LONG).show()
        var launcher: ActivityResultLauncher<Array<String>>? = null
        launcher = activity.activityResultRegistry.register(
            "permission_tool_" + nextKey++, ActivityResultContracts.RequestMultiplePermissions()
        ) { result ->
            launcher?.unregister()
            onResult(result)
        }
        launcher.launch(permissions.map { it.first }.toTypedArray())
    }
}
