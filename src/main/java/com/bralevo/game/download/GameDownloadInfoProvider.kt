package com.bralevo.game.download

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences

/**
 * Keeps one GameDownloadInfo per game id, so every holder sees the same state and progress.
 * [context] must be set before the first info is created.
 */
@SuppressLint("StaticFieldLeak")
object GameDownloadInfoProvider {

    lateinit var context: Context

    private val infos = HashMap<String, GameDownloadInfo>()

    val preferences: SharedPreferences
        get() = context.getSharedPreferences("game_download_info", Context.MODE_PRIVATE)

    @Synchronized
    fun getGameDownloadInfo(id: String): GameDownloadInfo? = infos[id]

    @Synchronized
    fun getOrCreate(id: String, create: () -> GameDownloadInfo): GameDownloadInfo = infos.getOrPut(id, create)

    @Synchronized
    fun reset() = infos.clear()
}
