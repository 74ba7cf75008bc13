package com.bralevo.middle.bingolobby

import okhttp3.RequestBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * The bingo server's calls. The XML requests all go to one lobby path under the session's security
 * state ("sec" once logged on, else "unsec"); the server answers the request element the body holds.
 */
interface BingoLobbyApi {

    @POST("lobby/{securityState}")
    suspend fun setPlatform(
        @Header("Cookie") cookie: String?,
        @Body body: RequestBody,
        @Path("securityState") securityState: String
    ): Response<PlatformResponse>

    @POST("lobby/{securityState}")
    suspend fun getBingoGamesInfo(
        @Header("Cookie") cookie: String?,
        @Path("securityState") securityState: String,
        @Body request: RequestBody
    ): BingoLobbyGamesResponse

    @POST("lobby/{securityState}")
    suspend fun getBingoGameDetailInfo(
        @Header("Cookie") cookie: String?,
        @Path("securityState") securityState: String,
        @Body requestBody: RequestBody
    ): BingoDetailsResponse

    @POST("login")
    suspend fun login(@Header("Cookie") cookie: String?, @Body body: RequestBody): Response<BingoLoginResponse>
}
