package com.bralevo.unified.utils.extentions

import android.content.Context
import android.graphics.drawable.StateListDrawable
import android.os.Looper
import android.view.View
import com.bralevo.middle.data.Repository
import com.bralevo.middle.data.RepositoryDataSource
import com.bralevo.middle.model.config.LicenseeSdkConfig
import com.bralevo.middle.model.config.lobby.style.Style
import com.google.gson.Gson
import java.io.File
import java.util.Base64
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "xxhdpi")
class ImagesHandlerTest {
    @get:Rule
    val cdn = TemporaryFolder()

    private val context: Context = RuntimeEnvironment.getApplication()
    private val repository = Repository(object : RepositoryDataSource {
        override var sdkConfig: LicenseeSdkConfig? = null
        override fun requireLicenseeSdkConfig(): LicenseeSdkConfig = sdkConfig!!
    })
    private val style = Gson().fromJson(
        """{"image:button_image": "buttons/deposit.png", "image:button_image_pressed": "buttons/deposit_pressed.png",
            "image:image_url": "https://promo.test/banner.png"}""",
        Style::class.java
    )

    @Test
    fun configuredImageNameResolvesToItsCdnUrl() {
        repository.assetsUrl = "https://cdn.test/lobby/assets/"
        ImageHandlerContainer.create(repository)
        val handler = ImageHandlerContainer.instance!!

        assertEquals("https://cdn.test/lobby/assets/xxhdpi/buttons/deposit.png", handler.resolveImageUrl(context, style.buttonImage))
        assertEquals("https://cdn.test/lobby/assets/buttons/deposit.png", handler.resolveImageUrlNoDpi(style.buttonImage))
        // A name that is already a URL, and no name at all.
        assertEquals("https://promo.test/banner.png", handler.resolveImageUrl(context, style.imageUrl))
        assertNull(handler.resolveImageUrlNoDpi(""))
    }

    @Test
    fun buttonImagesBecomeTheBackgroundOfTheirStates() {
        File(cdn.newFolder("xxhdpi", "buttons"), "deposit.png").writeBytes(PNG)
        File(cdn.root, "xxhdpi/buttons/deposit_pressed.png").writeBytes(PNG)
        repository.assetsUrl = cdn.root.toURI().toString()
        ImageHandlerContainer.create(repository)
        val view = View(context)

        view.setBgImage(style.buttonImage, style.buttonImagePressed)

        val deadline = System.currentTimeMillis() + 10_000
        while (view.background !is StateListDrawable && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        val background = view.background as StateListDrawable
        assertEquals(2, background.stateCount)
        assertTrue(android.R.attr.state_pressed in background.getStateSet(0))
        assertEquals(0, background.getStateSet(1).size)
    }

    private companion object {
        /** A 1x1 PNG. */
        val PNG: ByteArray = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg=="
        )
    }
}
