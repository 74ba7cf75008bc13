package com.bralevo.middle.deeplink

import android.app.Activity
import android.content.Intent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DeepLinkHelperTest {

    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun anInAppLinkOpensTheEndpointWithItsPageAndCountsAsTrusted() {
        object : DeepLinkHelper(context) {
            override fun getActivityEndpoint(): Class<*> = Activity::class.java
        }.navigate("lobby://pages/webpage?url=https%3A%2F%2Fexample.com")

        val started = shadowOf(context).nextStartedActivity
        assertEquals(Activity::class.java.name, started.component!!.className)
        assertEquals("com.bralevo.unified.DEEP_LINK_OPEN", started.action)
        assertEquals("pages", started.data!!.host)
        assertEquals("/webpage", started.data!!.path)
        assertEquals("https://example.com", started.data!!.getQueryParameter("url"))
        assertFalse(started.isExternalDeepLinkSource())
        assertTrue(Intent(Intent.ACTION_VIEW).isExternalDeepLinkSource())
    }
}
