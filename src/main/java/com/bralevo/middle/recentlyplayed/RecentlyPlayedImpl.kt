package com.bralevo.middle.recentlyplayed

import com.bralevo.middle.data.games.GamesRepository
import com.bralevo.unified.commons.model.GameInfo
import com.bralevo.unified.commons.model.LobbyGameInfo
import com.bralevo.unified.utils.Logger
import com.bralevo.unified.utils.corouatines.ioScopeNonCancelable
import java.util.Date
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

/**
 * Recently played games, from the last-played dates the games database keeps, newest first.
 */
class RecentlyPlayedImpl(private val gamesRepository: GamesRepository) {

    fun getRecentlyPlayedList(): List<LobbyGameInfo> {
        val records = runBlocking { gamesRepository.getRecentlyPlayed() }
        return records.filter { it.lastPlayedDate > 0 }
            .sortedByDescending { it.lastPlayedDate }
            .mapNotNull { gamesRepository.getLobbyGame(it.gameId) }
    }

    fun saveLastPlayedDate(gameInfo: GameInfo, date: Date) {
        ioScopeNonCancelable.launch {
            try {
                gamesRepository.saveLastPlayedDate(gameInfo, date.time)
            } catch (e: Exception) {
                Logger.e(RecentlyPlayedImpl::class.java.simpleName, e.toString())
            }
        }
    }

    fun removeRecords(gameInfo: GameInfo) {
        ioScopeNonCancelable.launch {
            try {
                gamesRepository.removeLastPlayedDate(gameInfo)
            } catch (e: Exception) {
                Logger.e(RecentlyPlayedImpl::class.java.simpleName, e.toString())
            }
        }
    }
}
