package com.bralevo.middle.configmanager

import android.content.Context
import com.bralevo.game.GameLayer
import com.bralevo.game.download.GameDownloadInfoProvider
import com.bralevo.middle.data.Repository
import com.bralevo.middle.data.games.GamesRepository
import com.bralevo.middle.geturls.GetUrls
import com.bralevo.middle.model.config.ErrorConfig
import com.google.gson.JsonParseException
import com.google.gson.annotations.SerializedName
import java.io.IOException

/**
 * Loads the external JSON, where the licensee's settings enable it, from the URL configured as
 * [EXTERNAL_CONFIG_URL_ID], and hands its error config and adapter script to the repository.
 * With the external JSON disabled, both are cleared.
 */
class JsonAdapter(
    context: Context,
    private val getUrls: GetUrls,
    private val repository: Repository,
    gamesRepository: GamesRepository,
    gameDownloadInfoProvider: GameDownloadInfoProvider,
    gameLayer: GameLayer,
    private val json: ConfigJsonParser
) {

    /** The external JSON could not be loaded or read; the message is shown with a retry. */
    class JsonAdapterException(message: String?, cause: Throwable? = null) : Exception(message, cause)

    private class ExternalJson(
        @SerializedName("error") val error: ErrorConfig? = null,
        @SerializedName("adapter_js") val adapterJs: String? = null
    )

    suspend fun processJson(fileLoader: FilesLoader) {
        if (!repository.licenseeSettings.isExternalConfigEnabled) {
            repository.errorConfig = null
            repository.adapterJs = null
            return
        }
        val url = getUrls.getUrl(EXTERNAL_CONFIG_URL_ID)
        val externalJson: ExternalJson? = try {
            json.fromJson(fileLoader.loadFile(url), ExternalJson::class.java)
        } catch (e: IOException) {
            throw JsonAdapterException(e.message, e)
        } catch (e: JsonParseException) {
            throw JsonAdapterException(e.message, e)
        }
        externalJson ?: throw JsonAdapterException("The external JSON is empty")
        repository.errorConfig = externalJson.error
        repository.adapterJs = externalJson.adapterJs
    }

    companion object {
        const val EXTERNAL_CONFIG_URL_ID = "external_config"
    }
}
