package com.bralevo.unified.dialogs.balancepopup

import com.bralevo.unified.commons.model.Balance
import com.bralevo.unified.commons.model.UserState

interface BalancePopupContract {

    interface View {
        fun showUserBalance(userState: UserState)

        fun showKingdomRiseView(balance: Balance)

        fun dismissView()
    }

    interface Presenter {
        fun onViewCreated()

        fun onViewDestroyed()

        fun navigateToKRiseShop()
    }

    interface Navigator {
        fun openUrlInWebView(url: String, noHeader: Boolean)
    }
}
