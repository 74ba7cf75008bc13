package com.bralevo.unified.gamemanagement.auto

import android.os.Bundle
import androidx.lifecycle.lifecycleScope
import com.bralevo.unified.commons.menu.ActionType
import com.bralevo.unified.gamemanagement.manual.GameManagementManualContract
import com.bralevo.unified.gamemanagement.manual.GameManagementManualFragment
import com.bralevo.unified.gamemanagement.manual.GameManagementManualPresenter
import com.bralevo.unified.header.HeaderFragment

/**
 * The game management screen with every downloaded game selected for removal.
 */
class GameManagementAutoFragment : GameManagementManualFragment() {

    class Builder : HeaderFragment.Builder<GameManagementAutoFragment>() {
        override fun createFragment() = GameManagementAutoFragment()
    }

    override val action = ActionType.OpenGameManagementAutomatically

    override fun createPresenter(savedInstanceState: Bundle?): GameManagementManualContract.Presenter =
        GameManagementManualPresenter(this, navigator, middle, lifecycleScope, selectAll = true)

    companion object {
        fun newInstance(): GameManagementAutoFragment = Builder().withBack().build()
    }
}
