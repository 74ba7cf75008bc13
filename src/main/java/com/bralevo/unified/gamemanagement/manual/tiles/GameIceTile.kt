/*
 * Restyles the parts of an already-inflated game tile into the ice layout by changing size,
 * alignment, gravity and padding on each view passed in. Each override gets one view and edits its
 * layout params in place. The container width is worked out as a percent of the usable screen
 * width, and the style is read only when choosing the icon URI.
 */
package com.bralevo.unified.gamemanagement.manual.tiles

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.net.Uri
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.percentlayout.widget.PercentRelativeLayout
import com.bralevo.middle.model.config.lobby.style.Style
import com.bralevo.unified.R
import com.bralevo.unified.commons.model.LobbyGameInfo

class GameIceTile(@JvmField val style: Style?) : GameTile {

    /**
     * The context must be an Activity or the cast below throws. Integer division cuts the ratio to
     * a whole percent, so for size 300, width 1080 and margin 12 in portrait: 30000 / 1056 = 28,
     * giving 0.28.
     */
    fun calcGameTileContainerPercent(context: Context): Float {

        val isLandscape =
            context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        val gameItemManagerSize =
            context.resources.getDimensionPixelOffset(R.dimen.game_item_manager_size)
        val screenMargin = context.resources.getDimensionPixelOffset(R.dimen.phone_4dp_w)
        val displayMetrics = DisplayMetrics()
        (context as Activity).windowManager.defaultDisplay.getMetrics(displayMetrics)

        // In landscape the usable width, less four margins, is halved, so the tile is sized
        // against half the screen.
        val width = gameItemManagerSize * 100 /
                if (isLandscape) (displayMetrics.widthPixels - screenMargin * 4) / 2
                else (displayMetrics.widthPixels - screenMargin * 2)

        return width / 100.0f
    }

    override fun favouriteIcon(favouriteIcon: ViewGroup) {
        // Throws if the icon's parent is not a RelativeLayout; the icon is pinned to the image's
        // right edge instead of the parent's.
        val layoutParams: RelativeLayout.LayoutParams = favouriteIcon.layoutParams as RelativeLayout.LayoutParams
        layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT)
        layoutParams.addRule(RelativeLayout.ALIGN_RIGHT, R.id.image_container)
    }

    override fun gameInfoContainer(gameInfoContainer: ViewGroup) {
        // Any other container type is left unchanged.
        if (gameInfoContainer is LinearLayout) {
            val res = gameInfoContainer.resources
            gameInfoContainer.gravity = Gravity.BOTTOM
            gameInfoContainer.setPadding(
                0,
                0,
                0,
                res.getDimensionPixelOffset(R.dimen.phone_10dp_h)
            )
        }
    }

    override fun gameTileContainer(container: ViewGroup) {

        // Without percent layout params there is no width percent to set, so nothing changes.
        if (container.layoutParams is PercentRelativeLayout.LayoutParams) {
            val layoutParams =
                container.layoutParams as PercentRelativeLayout.LayoutParams

            layoutParams.percentLayoutInfo.widthPercent = calcGameTileContainerPercent(container.context)
            // Needed so the new percent is applied on the next layout pass.
            container.requestLayout()
        }
    }

    override fun gameTileImage(gameTileImage: ImageView) {
        val res = gameTileImage.resources
        // Makes the image a square of the item size; the container percent is based on the same
        // value.
        val itemSize = res.getDimensionPixelOffset(R.dimen.game_item_manager_size)
        gameTileImage.layoutParams.height = itemSize
        gameTileImage.layoutParams.width = itemSize
        res.getDimension(R.dimen.game_item_view_corner_radius)
    }

    override fun gameTitle(title: TextView) {
        // Fills the width but ends left of the checkbox, and one ellipsized line keeps long titles
        // from running under it.
        val layoutParams = title.layoutParams as RelativeLayout.LayoutParams
        layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT
        layoutParams.addRule(RelativeLayout.LEFT_OF, R.id.game_select_checkbox)
        title.setSingleLine()
        title.ellipsize = TextUtils.TruncateAt.END
        layoutParams.topMargin = title.resources.getDimensionPixelOffset(R.dimen.phone_10dp_h)
    }

    override fun getIconSize(gameInfo: LobbyGameInfo?, loginState: Boolean): Uri? {
        // Returns null when gameInfo is null; a null style or flag counts as true for both icon
        // options.
        return gameInfo?.getImageIcon(
            "10x10",
            style?.gameIconWithBackground != false,
            style?.gameIconWithName != false,
            loginState
        )
    }

    override fun placeholder(placeholder: ImageView) {
        val res = placeholder.resources
        // Makes the placeholder a fixed square.
        val iceContainerPlaceholderSize =
            res.getDimensionPixelOffset(R.dimen.phone_88dp_h)
        placeholder.layoutParams.height = iceContainerPlaceholderSize
        placeholder.layoutParams.width = iceContainerPlaceholderSize
    }

    override fun selectCheckbox(selectCheckbox: ImageView) {
        // Padding is cleared so the whole square is used by the checkbox image.
        val checkboxSize = selectCheckbox.resources.getDimensionPixelOffset(R.dimen.phone_21dp_w)
        selectCheckbox.layoutParams.height = checkboxSize
        selectCheckbox.layoutParams.width = checkboxSize
        selectCheckbox.setPadding(0, 0, 0, 0)
    }

}
