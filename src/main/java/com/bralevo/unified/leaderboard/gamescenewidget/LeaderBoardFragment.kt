package com.bralevo.unified.leaderboard.gamescenewidget

import androidx.fragment.app.Fragment

/**
 * The leaderboards widget on an HTML5 game's scene, in the game screen's leaderboard container.
 * No service of the app serves leaderboard standings, so it shows none.
 */
class LeaderBoardFragment : Fragment()
