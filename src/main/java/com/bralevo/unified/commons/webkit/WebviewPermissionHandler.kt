package com.bralevo.unified.commons.webkit

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.webkit.PermissionRequest
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.bralevo.unified.commons.dialogs.CommonDialogs

/**
 * The device permissions a web page asks for: the camera and microphone a page's media request
 * needs, granted to the page once the player allows them, and the camera a file chooser may offer.
 */
class WebviewPermissionHandler(private val commonDialogs: CommonDialogs) {

    /** A screen that tells the context it runs in. */
    interface ContextProvider {
        fun getContext(): Context?
    }

    /** The player refused the camera when it was last asked for. */
    var cameraPermissionCancelled = false

    private var cameraPermissionRequested = false
    private var pendingRequest: PermissionRequest? = null

    fun hasCameraPermissions(context: Context?): Boolean =
        context != null && isGranted(context, Manifest.permission.CAMERA)

    /** The camera was asked for and refused for good: asking again shows nothing. */
    fun isNeverAskAgainCameraPermission(activity: Activity?): Boolean =
        activity != null && cameraPermissionRequested && !hasCameraPermissions(activity) &&
                !ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CAMERA)

    fun requestCameraPermissions(fragment: Fragment) {
        cameraPermissionRequested = true
        fragment.requestPermissions(arrayOf(Manifest.permission.CAMERA), CAMERA_REQUEST_CODE)
    }

    /**
     * A page asks for the camera or microphone: granted at once when the app holds them, else the
     * player is asked first. Other resources are refused.
     */
    fun handleWebviewPermissionRequest(request: PermissionRequest, fragment: Fragment) {
        val context = fragment.context
        val permissions = request.resources.map { PAGE_RESOURCES[it] }
        if (context == null || permissions.any { it == null }) {
            request.deny()
            return
        }
        val missing = permissions.filterNotNull().filterNot { isGranted(context, it) }
        if (missing.isEmpty()) {
            request.grant(request.resources)
        } else {
            pendingRequest = request
            fragment.requestPermissions(missing.toTypedArray(), PAGE_REQUEST_CODE)
        }
    }

    fun handlePermissionRequestResult(requestCode: Int, permissions: Array<out String?>, grantResults: IntArray) {
        val granted = grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }
        when (requestCode) {
            CAMERA_REQUEST_CODE -> cameraPermissionCancelled = !granted
            PAGE_REQUEST_CODE -> pendingRequest?.let { request ->
                pendingRequest = null
                if (granted) request.grant(request.resources) else request.deny()
            }
        }
    }

    private fun isGranted(context: Context, permission: String) =
        ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED

    companion object {
        private const val CAMERA_REQUEST_CODE = 301
        private const val PAGE_REQUEST_CODE = 302

        private val PAGE_RESOURCES = mapOf(
            PermissionRequest.RESOURCE_VIDEO_CAPTURE to Manifest.permission.CAMERA,
            PermissionRequest.RESOURCE_AUDIO_CAPTURE to Manifest.permission.RECORD_AUDIO
        )
    }
}
