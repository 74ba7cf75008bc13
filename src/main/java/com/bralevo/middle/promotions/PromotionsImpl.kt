package com.bralevo.middle.promotions

import android.content.Context
import com.bralevo.middle.MiddleLayer
import com.bralevo.middle.data.content.ContentFilter
import com.bralevo.middle.data.games.GamesRepository
import com.bralevo.middle.geturls.GetUrls
import com.bralevo.middle.lobby.model.promotions.Promotion
import com.bralevo.middle.lobby.model.promotions.PromotionItem
import com.bralevo.middle.settings.Settings
import com.bralevo.unified.utils.Logger
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import okhttp3.Request

/**
 * A banner section's promotions are a JSON list at the URL that the URL mapping gives for the
 * section's style id. The list is filtered for this player, pinned ones first, and read again every
 * [REFRESH_INTERVAL_MS] until [stopRefresher].
 */
class PromotionsImpl(
    private val contentFilter: ContentFilter,
    private val middleLayer: MiddleLayer,
    private val gamesRepository: GamesRepository,
    private val settings: Settings,
    private val getUrls: GetUrls,
    private val context: Context
) : Promotions {

    override var promotionCash: DataContainer? = null

    @Volatile
    private var refreshing = false

    override fun getBannerPromotions(styleId: String): Flow<List<PromotionItem>> = flow {
        refreshing = true
        var shown = emptyList<PromotionItem>()
        do {
            shown = try { load(styleId) } catch (e: Exception) { shown }
            emit(shown)
            delay(REFRESH_INTERVAL_MS)
        } while (refreshing)
    }.flowOn(Dispatchers.IO)

    override fun stopRefresher() {
        refreshing = false
    }

    override fun getCategorySelected(): String? = null

    private suspend fun load(styleId: String): List<PromotionItem> = try {
        val request = Request.Builder().url(getUrls.getUrl(styleId)).build()
        val json = middleLayer.okHttpClient.newCall(request).execute().use { it.body?.string().orEmpty() }
        val promotions: List<Promotion> = Gson().fromJson(json, object : TypeToken<List<Promotion>>() {}.type) ?: emptyList()
        contentFilter.filterItems(promotions).sortedByDescending { it.isPinned }
    } catch (e: Exception) {
        Logger.e(TAG, "Promotions of $styleId could not be read", exception = e)
        throw e
    }

    private companion object {
        const val TAG = "PromotionsImpl"
        const val REFRESH_INTERVAL_MS = 60_000L
    }
}
