package com.bralevo.unified.commons.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.bralevo.unified.commons.model.filter.Filter
import com.bralevo.unified.commons.model.filter.FilteredItem
import com.bralevo.unified.utils.Logger
import kotlinx.android.parcel.Parcelize

@Parcelize
open class GameInfo(
    @SerializedName("game_id")
    open var id: String = "",
    @SerializedName("engine_type")
    open var engineType: Int = 0,
    @SerializedName("integration_type")
    open var integrationType: IntegrationType? = null,
    @SerializedName("game_type")
    open var gameType: String? = null,
    @SerializedName("live_game_id")
    open var liveGameId: String? = null,
    @SerializedName("table_id")
    open var tableId: String? = null,
    @SerializedName("network_id")
    open var networkId: String? = null,
    @SerializedName("physical_table_id")
    open var physicalTableId: String? = null,
    @SerializedName("filter:filter_")
    override var filter: Filter? = null,
    @SerializedName("game_provider")
    open var gameProvider: GameProvider? = null,
    @SerializedName("fun_mode_disabled")
    open var isFunModeDisabled: Boolean = false,

    @SerializedName("game_url")
    open var gameURL: String? = null,

    @SerializedName("jackpot_ids")
    open var jackpotIds: List<String>? = null,
    open var categories: MutableList<String>? = null,

    @SerializedName("title")
    open var title: String = "",

    @SerializedName("lines")
    open var lines: String = "",

    @SerializedName("betPerLine")
    open var betPerLine: List<Long>? = null,
    @SerializedName("formattedBetPerLine")
    open var formattedBetPerLine: String? = null,
    @SerializedName("game_technology")
    open var gameTechnology: String = GameTechnology.NULL.value,
    @SerializedName("external_game_id")
    open var externalGameId: String = ""
) : Parcelable, FilteredItem {
    enum class IntegrationType(

        /**
         * Flag which indicates if wrapper mode is supported for integration type.
         *
         * @return `true` if wrapper is supported
         */
        val isWrapperAllowed: Boolean = true,

        /**
         * Flag which indicates if a native loading screen is allowed for integration type.
         *
         * @return `true` if native loading screen is allowed
         */
        val isNativeLoadingScreenAllowed: Boolean = true,

        /**
         * @return `true` if html commands should be used for [IntegrationType] (the wrapper ones are used if this flag is false)
         */
        val isHtcmdAllowed: Boolean = false,

        /**
         * @return whether sendstring commands should be used
         */
        val isSendStringCommands: Boolean = true,

        /**
         * @return whether reality check should be used for integration type
         */
        val isRealityCheckAllowed: Boolean = true,

        /**
         * @return whether game window should send close request in order to be closed
         */
        val isCloseRequestNeeded: Boolean = false
    ) {

        /**
         * Arguments are positional, in constructor order: wrapper, native loading screen, html
         * commands, sendstring commands, reality check, close request. Reordering or inserting a
         * constructor parameter silently changes every constant below.
         */
        @SerializedName("redirect")
        REDIRECT(true, true, true, true, false, false),

        /**
         * UCIP is the only integration type whose game window must send a close request before
         * closing.
         */
        @SerializedName("ucip")
        UCIP(true, true, false, true, true, true),

        @SerializedName("igt")
        IGT(true, false, false, true, true, false),

        @SerializedName("sg")
        SG(false, true, true, true, true, false),

        @SerializedName("netent")
        NET_ENT(true, false, true, false, true, false),

        @SerializedName("evolution")
        EVOLUTION(true, false, true, false, true, false),

        @SerializedName("protocol")
        PROTOCOL(true, true, false, true, true, false),

        @SerializedName("bingo")
        BINGO(false, false, true, true, false, false),

        @SerializedName("socket")
        SOCKET(true, true, false, true, true, false);
    }

    enum class GameProvider {
        @SerializedName("skywind")
        SKYWIND
    }

    enum class GameType(val value: String) {
        SLOT("slot"),
        LIVE("live")
    }

    // Only the bingo technologies turn off canShowNativeIMSMessages. Every other constant uses the
    // default of true.
    enum class GameTechnology(val value: String, val canShowNativeIMSMessages: Boolean = true) {
        BINGO("bingo", false),
        BINGO_SLOTS("bingo_slots", false),
        NGM_HTML("ngm_html"),
        GPAS_HTML("gpas_html"),
        NGM("ngm"),
        GPAS("gpas"),
        LIVE("live"),
        QSP("qsp"),
        AGS("ags"),
        /**
         * NULL is the default gameTechnology for a new GameInfo, so it also stands for "not set".
         */
        NULL("null");

        companion object {
            fun fromString(name: String?): GameTechnology {
                // Matching is case-insensitive on the value. A null name matches no constant.
                val gameTech = values().firstOrNull { it.value.equals(name, true) }

                // An unknown or null name is logged as an error and mapped to NULL instead of
                // throwing. The string "null" maps to NULL without logging.
                return gameTech ?: kotlin.run {
                    Logger.error(IllegalStateException("There is no such ${GameTechnology::class.simpleName} as \"$name\" "))
                    NULL
                }
            }
        }
    }

    // The list is created on first use. Duplicate categories are not filtered out.
    fun addCategory(category: String) {
        if (categories == null) categories = mutableListOf()
        categories?.add(category)
    }

    companion object {
        /**
         * Creates a [GameInfo] with socket integration.
         *
         * @param gameId the game id
         * @param engineType the engine type
         * @return the created [GameInfo] instance
         */
        fun create(gameId: String, engineType: Int): GameInfo {
            // Every other field keeps its constructor default, for example gameTechnology stays
            // "null" and title stays empty.
            return GameInfo(gameId, engineType, IntegrationType.SOCKET)
        }
    }
}
