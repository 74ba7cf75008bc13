package com.bralevo.unified.gamemanagement.manual.tiles

import androidx.fragment.app.FragmentActivity
import android.widget.FrameLayout
import androidx.percentlayout.widget.PercentRelativeLayout
import com.bralevo.middle.model.config.lobby.style.Style
import com.bralevo.unified.R
import com.bralevo.unified.gamemanagement.manual.GameTileFactory
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class GameIceTileTest {

    @Test
    fun theIceTileTakesTheItemSizesShareOfTheWidthInOneColumnOrTwo() {
        assertEquals(expectedShare(columns = 1), containerShare(), 0f)
        RuntimeEnvironment.setQualifiers("+land")
        assertEquals(expectedShare(columns = 2), containerShare(), 0f)
    }

    /** The share the "ice" game management tile gives its game's container on the screen shown. */
    private fun containerShare(): Float {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val row = PercentRelativeLayout(activity, null)
        val attrs = Robolectric.buildAttributeSet()
            .addAttribute(android.R.attr.layout_width, "wrap_content")
            .addAttribute(android.R.attr.layout_height, "wrap_content")
            .build()
        val container = FrameLayout(activity).apply { layoutParams = row.generateLayoutParams(attrs) }
        row.addView(container)
        GameTileFactory.createGameTile(Style(), GameTileFactory.ICE)!!.gameTileContainer(container)
        return (container.layoutParams as PercentRelativeLayout.LayoutParams).percentLayoutInfo.widthPercent
    }

    private fun expectedShare(columns: Int): Float {
        val resources = RuntimeEnvironment.getApplication().resources
        val margin = resources.getDimensionPixelOffset(R.dimen.phone_4dp_w)
        val available = (resources.displayMetrics.widthPixels - margin * 2 * columns) / columns
        return resources.getDimensionPixelOffset(R.dimen.game_item_manager_size) * 100 / available / 100f
    }
}
