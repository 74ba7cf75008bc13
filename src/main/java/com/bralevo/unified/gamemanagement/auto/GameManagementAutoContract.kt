package com.bralevo.unified.gamemanagement.auto

import com.bralevo.unified.gamemanagement.manual.GameManagementManualContract

/**
 * The game management screen opened by the app itself (e.g. when no game can be downloaded more): every downloaded
 * game starts selected for removal.
 */
interface GameManagementAutoContract {

    interface Navigator : GameManagementManualContract.Navigator
}
