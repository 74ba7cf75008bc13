package com.bralevo.middle.cms

import android.content.Context
import com.bralevo.middle.BuildConfig
import com.bralevo.unified.commons.AndroidUtils
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * What the CMS maps the lobby to: the configuration version, the game titles taken off the
 * device, the opt messages by language, and preferences the lobby starts with.
 */
data class CmsJsonMapping(
    @SerializedName("cmsMapping") val cmsMapping: CmsMapping? = null,
    @SerializedName("gameBlackList") val gameBlackList: List<String>? = null,
    @SerializedName("optMessages") val optMessages: Map<String, Map<String, String>>? = null,
    @SerializedName("preferences") val preferences: Map<String, String>? = null,
    @SerializedName("paymentMethods") val paymentMethods: List<String>? = null
) {
    data class CmsMapping(@SerializedName("configVersion") val configVersion: String? = null)
}

/**
 * The content management system beside the configuration: its mapping file (cms_mapping.json, in
 * load.php's folder) and its sign-in, which gives the build's account a token.
 */
class Cms(private val context: Context, private val okHttpClient: OkHttpClient) {

    var cmsJsonMapping: CmsJsonMapping? = null

    /** The opt messages of the language asked last. */
    var optMessages: Map<String, String> = emptyMap()

    private val rootUrl: String
        get() = AndroidUtils.getResourceValueByName(context, BuildConfig.CONFIGS_URL_FROM_CI, String::class.java, "")
            .substringBeforeLast("/", "") + "/"

    /** The mapping with the address it came from; null where the CMS maps nothing. */
    suspend fun getMapping(): Pair<CmsJsonMapping, String>? = withContext(Dispatchers.IO) {
        val url = rootUrl + MAPPING_FILE
        okHttpClient.newCall(Request.Builder().url(url).build()).execute().use { response ->
            if (!response.isSuccessful) null
            else Gson().fromJson(response.body!!.string(), CmsJsonMapping::class.java)?.let { it to url }
        }
    }

    /** Signs the account in; null where the build names none. */
    suspend fun login(user: String, password: String): String? = withContext(Dispatchers.IO) {
        if (user.isBlank()) return@withContext null
        val body = FormBody.Builder().add("user", user).add("password", password).build()
        okHttpClient.newCall(Request.Builder().url(rootUrl + LOGIN_PATH).post(body).build()).execute().use { response ->
            check(response.isSuccessful) { "CMS sign-in failed: ${response.code}" }
            response.body!!.string().trim()
        }
    }

    private companion object {
        const val MAPPING_FILE = "cms_mapping.json"
        const val LOGIN_PATH = "cms/login"
    }
}
