package com.bralevo.unified.commons.webkit

/**
 * A screen that can open the deposit page.
 */
interface DepositNavigator {
    fun showDeposit()
}
