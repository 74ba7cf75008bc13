/*
 * Holds the state behind the Italy mode dialog: a fixed limit, the currency format, AAMS/ROP codes
 * copied from login info, the balances and the chosen play mode. Writing selectedMode also hands
 * the new value to modeFlow through onNext, so observers of the flow follow mode changes.
 */
package com.bralevo.unified.commons.dialogs.italy

import com.bralevo.casino.common.types.game.response.RegulatorLoginInfo
import com.bralevo.unified.commons.model.CurrencyFormat
import com.bralevo.unified.commons.utils.MoneyFormatter
import com.bralevo.unified.utils.corouatines.onNext
import kotlinx.coroutines.flow.MutableStateFlow

class ItalyModel(
    val limit: Long,
    var currencyFormat: CurrencyFormat
) {

    @kotlin.annotation.Retention(AnnotationRetention.SOURCE)
    annotation class ItalyMode

    companion object {
        /**
         * NO_MODE (-1) means no mode has been picked yet and is the starting value of both
         * selectedMode and modeFlow.
         */
        const val NO_MODE = -1
        const val REAL_MONEY_MODE = 0
        const val BONUS_MODE = 1
    }

    var brought: Long = 0
    var fsbPrice: Int = 0

    var aamsCode: String = ""
    var ropCode: String = ""
    var ropDate: String = ""

    var inGameBalance: Long = 0
    var selectedMode: Int = NO_MODE
        set(value) {
            // The field is stored before the flow is updated, so anyone reading selectedMode sees
            // the same value the flow carries.
            field = value
            modeFlow.onNext(value)
        }
    /**
     * Reassigning modeFlow directly leaves selectedMode unchanged; only the setter keeps the two
     * in step.
     */
    var modeFlow = MutableStateFlow(NO_MODE)
    var moneyFormatter: MoneyFormatter? = null
    var currencySign: String = ""

    var balance = Balance(0, 0, 0)

    var isChangeModeNotificationShowed: Boolean = false
        private set

    fun setNotificationShowed(notificationShowed: Boolean) {
        isChangeModeNotificationShowed = notificationShowed
    }

    /**
     * The Int price widens to Long: 5 spins at fsbPrice 20 give 100 coins, and with the default
     * fsbPrice of 0 any spin count gives 0.
     */
    fun spinsToCoins(spins: Long): Long = spins * fsbPrice

    fun setLoginInfo(loginInfo: RegulatorLoginInfo) {
        aamsCode = loginInfo.aamsCode
        ropCode = loginInfo.ropCode
        ropDate = loginInfo.ropDate
    }

    class Balance(val realMoneyBalance: Long, val gameBonusBalance: Long, val freeSpins: Long) {

        /**
         * Only a strictly positive amount counts, so zero or negative balances report false here
         * and in hasFreeSpins.
         */
        fun hasGameBonuses(): Boolean = gameBonusBalance > 0

        fun hasFreeSpins(): Boolean = freeSpins > 0

        override fun toString(): String {
            return "Balance{" +
                    "gameBonusBalance=" + gameBonusBalance +
                    ", freeSpins=" + freeSpins +
                    ", realMoneyBalance=" + realMoneyBalance +
                    '}'
        }
    }
}
