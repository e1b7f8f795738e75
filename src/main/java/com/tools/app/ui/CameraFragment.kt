/*
 * Shows a camera preview once the CAMERA permission is held, and walks the user through granting
 * it otherwise. On view creation it either starts the preview, shows an underlined permission link
 * with an explanation dialog, or requests the permission at once. handleCameraPermission is the
 * shared entry point: it requests through PermissionTool and, on refusal, reveals the link and can
 * show a follow-up dialog. The link either requests again or opens app settings and waits for the
 * user to come back before checking again. The preview itself is started later through
 * CameraHelper inside lifecycleScope.
 */
package com.tools.app.ui

import android.Manifest
import android.graphics.Paint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.app.ActivityCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleDestroyedException
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.tools.app.PermissionTool
import com.tools.app.R
import com.tools.app.base.BaseFragment
import com.tools.app.common.CameraHelper
import com.tools.app.common.shouldShowPermissionTip
import databinding.FragmentCameraBinding
import dialog.ConfirmDialog
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * 相机页面
 */
class CameraFragment : BaseFragment() {
    /**
     * Inflated lazily on first access, so onCreateView and every later use share one binding
     * object for the fragment's lifetime.
     */
    private val binding: FragmentCameraBinding by lazy {
        FragmentCameraBinding.inflate(layoutInflater)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.permission.paintFlags =
            binding.permission.paintFlags or Paint.UNDERLINE_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG
        binding.permission.setOnClickListener {
            onPermissionButtonClick(it)
        }
        // There are three cases. If the permission is granted, it goes straight to the preview. If
        // shouldShowPermissionTip is true, it shows the link and a dialog whose button calls
        // handleCameraPermission(true). Otherwise it requests immediately with follow-up dialogs
        // enabled.
        if (PermissionTool.hasPermission(Manifest.permission.CAMERA)) {
            showCameraPreview()
        } else if (shouldShowPermissionTip()) {
            binding.permission.visibility = View.VISIBLE
            ConfirmDialog(getHostActivity()).title(getString(R.string.warm_tip_title))
                .setMessage(getString(R.string.camera_use_prompt))
                .setPositiveButton(getString(R.string.open), this::onGrantButtonClick).show()
        } else {
            handleCameraPermission(true)
        }
    }

    private fun onPermissionButtonClick(view: View) {
        // shouldShowRequestPermissionRationale is false before a first request and after a
        // permanent denial, so this branch sends the user to the settings screen instead of asking
        // in place.
        if (!ActivityCompat.shouldShowRequestPermissionRationale(requireActivity(), Manifest.permission.CAMERA)) {
            // Ask again once the user comes back from the settings screen
            lifecycleScope.launch {
                val owner: LifecycleOwner = this@CameraFragment
                suspendCancellableCoroutine<Unit> { continuation ->
                    var paused = false
                    val observer = object : LifecycleEventObserver {
                        override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                            when (event) {
                                Lifecycle.Event.ON_PAUSE -> paused = true
                                Lifecycle.Event.ON_RESUME -> if (paused) {
                                    owner.lifecycle.removeObserver(this)
                                    // runCatching turns an exception from the re-check into a
                                    // failed result for the coroutine, instead of throwing inside
                                    // the observer callback.
                                    continuation.resumeWith(runCatching { handleCameraPermission(false) })
                                }
                                Lifecycle.Event.ON_DESTROY -> {
                                    owner.lifecycle.removeObserver(this)
                                    // If the fragment is destroyed before the user returns, the
                                    // waiting coroutine ends with a failure.
                                    continuation.resumeWith(Result.failure(LifecycleDestroyedException()))
                                }
                                else -> Unit
                            }
                        }
                    }
                    owner.lifecycle.addObserver(observer)
                    // If lifecycleScope is cancelled while still waiting, the observer is
                    // detached.
                    continuation.invokeOnCancellation {
                        owner.lifecycle.removeObserver(observer)
                    }
                }
            }
            // lifecycleScope runs on Dispatchers.Main.immediate, so the observer above is already
            // registered when settings opens and the pause it causes is caught.
            PermissionTool.openAppSettings()
        } else {
            handleCameraPermission(true)
        }
    }

    private fun onGrantButtonClick(view: View) {
        handleCameraPermission(true)
    }

    /**
     * showDialog is false for re-checks, meaning after returning from settings or from the
     * dialog's own button. In that case a second refusal only shows the link and does not open
     * another dialog.
     */
    private fun handleCameraPermission(showDialog: Boolean) {
        PermissionTool.apply {
            if (hasPermission(Manifest.permission.CAMERA)) {
                showCameraPreview()
            } else {
                requestPermission(getHostActivity() as FragmentActivity,
                    Manifest.permission.CAMERA,
                    getString(R.string.permission_apply_camera),
                    {
                        showCameraPreview()
                    },
                    { permanentlyDenied ->
                        binding.permission.visibility = View.VISIBLE
                        if (showDialog) {
                            ConfirmDialog(getHostActivity())
                                .setMessage(
                                    getString(
                                        if (permanentlyDenied) R.string.permission_to_settings
                                        else R.string.permission_to_apply, "相机"
                                    )
                                )
                                .setPositiveButton(
                                    getString(
                                        if (permanentlyDenied) R.string.go_to
                                        else R.string.open
                                    )
                                ) {
                                    if (permanentlyDenied) {
                                        PermissionTool.openAppSettings()
                                    } else {
                                        handleCameraPermission(false)
                                    }
                                }.show()
                        }
                    })
            }
        }
    }

    private fun showCameraPreview() {
        binding.permission.visibility = View.GONE
        // post defers startCamera to a later main-thread pass, after previewView's pending layout.
        binding.previewView.post {
            startCamera()
        }
    }

    private fun startCamera() {
        // The call runs in lifecycleScope, so the launched work is cancelled when the fragment is
        // destroyed.
        lifecycleScope.launch {
            CameraHelper.getInstance().startPreview(requireContext(), binding.previewView)
        }
    }
}
