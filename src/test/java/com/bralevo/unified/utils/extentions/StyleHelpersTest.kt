package com.bralevo.unified.utils.extentions

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import com.bralevo.middle.model.config.lobby.style.BackgroundStyle
import com.bralevo.middle.model.config.lobby.style.Style
import com.google.gson.Gson
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StyleHelpersTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private val density = context.resources.displayMetrics.density

    @Test
    fun buttonBackgroundTakesTheConfiguredColorsCornersAndBorders() {
        val style = Gson().fromJson(
            """{"color:background_color": "#112233", "color:background_pressed_color": "#445566",
                "number:corner_radius": 6, "boolean:round_left_top": true, "boolean:round_right_bottom": true,
                "number:border_size": 2}""",
            BackgroundStyle::class.java
        )
        val background = createGradientDrawable(context, style, false) as StateListDrawable

        setViewBorderColor(background, context, 1, "#FF0000", "#00FF00", style)

        val pressed = background.getStateDrawable(0) as GradientDrawable
        val normal = background.getStateDrawable(1) as GradientDrawable
        assertEquals(Color.parseColor("#445566"), pressed.color!!.defaultColor)
        assertEquals(Color.parseColor("#112233"), normal.color!!.defaultColor)
        val r = 6 * density
        assertArrayEquals(floatArrayOf(r, r, 0F, 0F, r, r, 0F, 0F), normal.cornerRadii, 0.5F)
        // The style's border size (2dp) wins over the default width; pressed takes its own color.
        assertEquals((2 * density).toInt(), shadowOf(normal).strokeWidth)
        assertEquals(Color.RED, shadowOf(normal).strokeColor)
        assertEquals(Color.GREEN, shadowOf(pressed).strokeColor)
    }

    @Test
    fun messageCssCarriesTheLabelStyleInCssColorOrder() {
        val style = Gson().fromJson(
            """{"color:text_color": "#80FF0000", "font:font": {"number:text_size": 14}, "boolean:text_bold": true,
                "color:label_link_color": "#0000FF"}""",
            Style::class.java
        )

        assertEquals(
            "body { color: rgba(255, 0, 0, 0.5019608); font-size: 14.0px; font-weight: bold } a { color: rgba(0, 0, 255, 1.0) }",
            context.convertLabelStyleToCss(style, "Your bonus is waiting")
        )
    }
}
