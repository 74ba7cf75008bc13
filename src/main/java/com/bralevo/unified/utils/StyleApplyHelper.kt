/*
 * Applies lobby Style configuration to menu and information views. Each method finds child views
 * by id and styles them from content styles keyed as "label:value", "label:key" or
 * "imageview:icon". Most methods do nothing when their style is null, but applyGameSessionTimer
 * still runs. After styling, several methods hide the key label when its text is empty. Some also
 * attach click listeners that open regulations, game history or search, and the game actions skip
 * the click while the current game is in autoplay or busy.
 */
package com.bralevo.unified.utils

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
import com.bralevo.middle.model.config.lobby.style.Style
import com.bralevo.unified.LobbyApplication
import com.bralevo.unified.R
import com.bralevo.unified.commons.UrlType
import com.bralevo.unified.commons.menu.ActionType
import com.bralevo.unified.multiple.MultipleGamesActivity
import com.bralevo.unified.multiple.MultipleGamesPlatform
import com.bralevo.unified.utils.extentions.applyStyle

object StyleApplyHelper {

    fun applyRegulationsConfig(regulationsConfig: Style?, view: View) {
        regulationsConfig?.let {
            val regulationIcon =
                regulationsConfig.getContentStyle("imageview:icon")
            view.findViewById<ImageView?>(R.id.regulation_icon)
                ?.applyStyle(regulationIcon)

            // The listener covers the whole passed view; only an OpenUrl action does anything, and
            // other action types make the click a no-op.
            view.setOnClickListener {
                val actionType =
                    regulationsConfig.action?.actionType


                if (ActionType.OpenUrl == actionType) {
                    regulationsConfig.action?.let {
                        // Assumes the application context is a LobbyApplication; any other type
                        // makes the cast throw on click.
                        val application =
                            view.context.applicationContext as LobbyApplication
                        val middleLayer = application.middleLayer
                        Utils.openUrlWithMode(
                            view.context,
                            middleLayer.getUrls,
                            it.url ?: UrlType.DK_REGULATION_DGA.id,
                            middleLayer.repository.licenseeSettings.clientType
                        )
                    }
                }
            }

            view.findViewById<TextView?>(R.id.regulations_label)
                ?.applyStyle(regulationsConfig.getContentStyle("label:value"), 1f)
        }
    }

    fun applyNameUserLabelConfig(userNameLabel: Style?, view: View) {
        userNameLabel?.let {
            view.findViewById<TextView?>(R.id.userNameGameMenu)
                ?.applyStyle(it.getContentStyle("label:value"), 1f)
        }
    }

    fun applyDateConfig(dateLabel: Style?, view: View) {
        dateLabel?.let {

            view.findViewById<TextView?>(R.id.date_textview)
                ?.applyStyle(dateLabel.getContentStyle("label:value"), 1f)

            view.findViewById<TextView?>(R.id.date_key_textview)
                ?.applyStyle(dateLabel.getContentStyle("label:key"), 1f)
            // Checked after styling because applyStyle may set the text; unlike the lookups above,
            // this one assumes the key view exists.
            if (view.findViewById<TextView>(R.id.date_key_textview).text.isEmpty()) view.findViewById<TextView>(
                R.id.date_key_textview
            ).visibility = View.GONE

            view.findViewById<ImageView?>(R.id.date_icon)
                ?.applyStyle(dateLabel.getContentStyle("imageview:icon"))
        }
    }

    fun applyGameHistory(gameHistoryLabel: Style?, view: View) {
        gameHistoryLabel?.let {
            view.findViewById<TextView?>(R.id.game_history_label)
                ?.applyStyle(it.getContentStyle("label:value"), 1f)
            view.findViewById<ImageView?>(R.id.game_history_icon)
                ?.applyStyle(it.getContentStyle("imageview:icon"))
            (view.findViewById<TextView>(R.id.game_history_label).parent as View).setOnClickListener {
                val activity = view.context as? MultipleGamesActivity
                val gameContext = activity?.getGameContextProvider()?.getGameContext()
                // Outside a MultipleGamesActivity the activity is null and history opens with an
                // empty game code.
                val currentGameCode = gameContext?.currentGameCode.orEmpty()
                // History opens only when the game is neither in autoplay nor busy; outside a game
                // it opens with no game code.
                val isAutoPlay = gameContext?.gameBusyManager?.busyFlow?.value?.let { it.isAutoplay || it.isBusy } == true
                // A null busy state counts as not busy; for example, isBusy true with isAutoplay
                // false blocks the click inside a game.
                if (view.context !is MultipleGamesActivity || !isAutoPlay) {
                    (MultipleGamesPlatform.lobby).openGameHistory(view.context, currentGameCode)
                }
            }
        }
    }

    /**
     * Unlike the other methods, the lookups here are not null-safe, and the click casts the
     * context to MultipleGamesActivity directly, so both views and that activity are required.
     */
    fun applyGameSearch(gameSearchStyle: Style?, view: View) {
        gameSearchStyle?.let {
            view.findViewById<TextView>(R.id.game_search_label)
                .applyStyle(it.getContentStyle("label:value"))
            view.findViewById<ImageView>(R.id.game_search_icon)
                .applyStyle(it.getContentStyle("imageview:icon"))

            (view.findViewById<TextView>(R.id.game_search_label).parent as View).setOnClickListener {
                val activity = (view.context as MultipleGamesActivity)
                // The help search opens only when the game is neither in autoplay nor busy.
                val isAutoPlay = activity.getGameContextProvider().getGameContext().gameBusyManager.busyFlow.value.let { it.isAutoplay || it.isBusy }
                if (isAutoPlay.not()) {
                    activity.showHelpSearch()
                }
            }
        }
    }

    /**
     * There is no null guard, so a null sessionTimerStyle passes null content styles to applyStyle
     * for all three views.
     */
    fun applyGameSessionTimer(sessionTimerStyle: Style?, view: View) {
        view.findViewById<ImageView?>(R.id.game_session_timer_icon)
            ?.applyStyle(sessionTimerStyle?.getContentStyle("imageview:icon"))
        view.findViewById<TextView?>(R.id.game_session_timer_key_textview)
            ?.applyStyle(sessionTimerStyle?.getContentStyle("label:key"), 1f)
        // Hidden after styling when the key label ends up with no text; this lookup assumes the
        // key view exists.
        if (view.findViewById<TextView>(R.id.game_session_timer_key_textview).text.isEmpty()) view.findViewById<TextView>(
            R.id.game_session_timer_key_textview
        ).visibility = View.GONE


        view.findViewById<TextView?>(R.id.game_session_timer_textview)
            ?.applyStyle(sessionTimerStyle?.getContentStyle("label:value"), 1f)
    }

    fun applyTimerConfig(timerLabel: Style?, view: View) {
        timerLabel?.let {
            val isVisible = timerLabel.isVisible
            // The whole passed view follows the style's visibility flag, and its children are
            // styled even when it is hidden.
            view.isVisible = isVisible
            view.findViewById<TextView?>(R.id.timer_text_view)
                ?.applyStyle(timerLabel.getContentStyle("label:value"), 1f)
            view.findViewById<TextView?>(R.id.timer_key_textview)
                ?.applyStyle(timerLabel.getContentStyle("label:key"))
            view.findViewById<ImageView?>(R.id.timer_icon)
                ?.applyStyle(timerLabel.getContentStyle("imageview:icon"))
            // Same empty-key rule as the date and time labels, applied after the icon is styled.
            if (view.findViewById<TextView>(R.id.timer_key_textview).text.isEmpty()) view.findViewById<TextView>(
                R.id.timer_key_textview
            ).visibility = View.GONE
        }
    }

    fun applyTimeConfig(timeLabel: Style?, view: View) {
        timeLabel?.let {
            view.findViewById<TextView?>(R.id.time_textview)
                ?.applyStyle(timeLabel.getContentStyle("label:value"), 1f)
            view.findViewById<TextView?>(R.id.time_key_textview)
                ?.applyStyle(timeLabel.getContentStyle("label:key"), 1f)
            // The key label is hidden before the icon is styled; the order does not affect the
            // icon.
            if (view.findViewById<TextView>(R.id.time_key_textview).text.isEmpty()) view.findViewById<TextView>(
                R.id.time_key_textview
            ).visibility = View.GONE
            view.findViewById<ImageView?>(R.id.time_icon)
                ?.applyStyle(timeLabel.getContentStyle("imageview:icon"))
        }
    }

    fun applyNetPosition(netPositionStyle: Style?, view: View) {
        netPositionStyle?.let {
            // The key style goes to the label view and the value style to the text view.
            view.findViewById<TextView?>(R.id.net_position_label)
                ?.applyStyle(it.getContentStyle("label:key"), 1f)
            view.findViewById<TextView?>(R.id.net_position_text)
                ?.applyStyle(it.getContentStyle("label:value"), 1f)
        }
    }
}
