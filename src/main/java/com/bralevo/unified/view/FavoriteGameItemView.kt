/*
 * A game tile that serves either a favorites list or a recently-searched list, chosen by
 * recentlySearchMode. newInstance inflates the favorite layout and sets the mode before initView
 * runs. When the licensee settings turn favorites off, it then gives the info block a right
 * margin. update lets the parent fill the tile first, then shows either the favorite icon
 * container or the remove button. In recently-searched mode the remove button is styled and wired
 * to report the tile's game to the callback.
 */
package com.bralevo.unified.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RelativeLayout
import com.bralevo.middle.IMiddleLayer
import com.bralevo.middle.model.config.lobby.style.Style
import com.bralevo.unified.R
import com.bralevo.unified.commons.model.LobbyGameInfo
import com.bralevo.unified.main.openedcategory.gametile.IGameItemView
import com.bralevo.unified.utils.extentions.applyButtonStyle

class FavoriteGameItemView : NewGameItemView {

    /**
     * Read on every update call, so a change shows only after the next update.
     */
    var recentlySearchMode : Boolean = false

    companion object {
        fun newInstance(
            ctx: Context,
            parent: ViewGroup,
            type: IGameItemView.Type,
            style: Style?,
            middleLayer: IMiddleLayer,
            columns : Float,
            sectionId: String,
            recentlySearchMode: Boolean
        ): BaseGameItemView {
            val view = LayoutInflater.from(ctx).inflate(R.layout.view_game_item_default_favorite, parent, false) as FavoriteGameItemView
            // Set before initView so the mode is already in place for any update that follows.
            view.recentlySearchMode = recentlySearchMode

            val initResult = initView(view, type, style, middleLayer, columns, sectionId)

            // With favorites disabled, the info block gets a 16dp right margin. Its left, top and
            // bottom margins are set to zero, which replaces any values from the layout.
            if (!middleLayer.lobbyRepository.licenseeSettingsConfig.isFavoritesEnabled) {
                val infoLayout = initResult.findViewById<View>(R.id.view_game_info)
                // The cast requires view_game_info to sit inside a RelativeLayout, or it throws
                // ClassCastException.
                val params: RelativeLayout.LayoutParams = (infoLayout.layoutParams as RelativeLayout.LayoutParams)
                params.setMargins(0,
                    0,
                    ctx.resources.getDimension(R.dimen.phone_16dp_h).toInt(),
                    0)
                // Assigning the params back is what makes the margin change take effect.
                infoLayout.layoutParams = params
            }

            return initResult
        }
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun update(model: LobbyGameInfo, transitionName: String?) {
        super.update(model, transitionName)
        val button = findViewById<Button>(R.id.view_game_remove)
        // The favorite icon and the remove button are exclusive: in each mode exactly one of them
        // is visible.
        iconFavContainer?.visibility = if (recentlySearchMode) GONE else VISIBLE
        button?.visibility = if (recentlySearchMode) VISIBLE else GONE
        // padding_view must exist in the layout, since its visibility is set without a null check.
        findViewById<View>(R.id.padding_view).visibility = if (recentlySearchMode) GONE else VISIBLE
        if(recentlySearchMode) {
            button?.let {
                it.applyButtonStyle(
                    style?.getContentStyle("button:clear_recently_searched"),
                )
            }

            // Each update replaces the listener. The callback is read at click time, so a null
            // callback makes the click do nothing.
            button.apply {
                setOnClickListener {
                    callback?.onDeleteRecentlyClick(gameInfo)
                }
            }

        }
    }
}
