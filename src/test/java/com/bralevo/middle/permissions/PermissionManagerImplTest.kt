package com.bralevo.middle.permissions

import android.Manifest
import android.content.pm.PackageManager
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PermissionManagerImplTest {

    @Test
    fun theLocationPermissionsAreAskedOfThePlayerFromTheScreenInFront() {
        val application = RuntimeEnvironment.getApplication()
        val manager = PermissionManagerImpl(application)
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        var answers = 0
        assertTrue(manager.hasDeniedPermissions())
        assertFalse(manager.werePermissionsRequested())

        manager.requestPermissions(object : PermissionManager.PermissionsCallback {
            override fun onResume() {
                answers++
            }
        })
        shadowOf(Looper.getMainLooper()).idle()
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(
            setOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION),
            request.requestedPermissions.toSet()
        )
        assertTrue(manager.werePermissionsRequested() && manager.isPermissionRequestActive())

        shadowOf(application).grantPermissions(*request.requestedPermissions)
        activity.onRequestPermissionsResult(
            request.requestCode,
            request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED }
        )
        assertEquals(1, answers)
        assertFalse(manager.isPermissionRequestActive())
        assertFalse(manager.hasDeniedPermissions())
        assertEquals(emptyList<String>(), manager.getDeniedPermissionGroupNameList())
    }

    @Test
    fun aRequestCutShortByItsScreensEndIsAskedAgainFromTheNextScreen() {
        val manager = PermissionManagerImpl(RuntimeEnvironment.getApplication())
        val unanswered = object : PermissionManager.PermissionsCallback {
            override fun onResume() = Unit
        }
        val first = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        manager.requestPermissions(unanswered)
        shadowOf(Looper.getMainLooper()).idle()
        // the screen is rebuilt before the player answers
        first.pause().stop().destroy()

        val next = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        manager.requestPermissions(unanswered)
        shadowOf(Looper.getMainLooper()).idle()
        assertNotNull(shadowOf(next).lastRequestedPermission)
    }
}
