package com.bralevo.middle.data.content

import com.bralevo.middle.data.Repository
import com.bralevo.middle.data.RepositoryDataSource
import com.bralevo.middle.model.config.LicenseeSdkConfig
import com.bralevo.middle.userservice.UserService
import com.bralevo.unified.commons.localization.I18N
import com.bralevo.unified.commons.model.LobbyGameInfo
import com.bralevo.unified.commons.model.UserState
import com.bralevo.unified.commons.model.filter.Filter
import com.google.gson.Gson
import java.lang.reflect.Proxy
import org.junit.Assert.assertEquals
import org.junit.Test

class ContentFilterImplTest {
    private var userState = UserState()
    private val repository = Repository(object : RepositoryDataSource {
        override var sdkConfig: LicenseeSdkConfig? = null
        override fun requireLicenseeSdkConfig(): LicenseeSdkConfig = sdkConfig!!
    })
    private val userService = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(UserService::class.java)) { _, method, _ ->
        if (method.name == "getUserState") userState else null
    } as UserService
    private val contentFilter = ContentFilterImpl(userService, repository)

    @Test
    fun gamesShowWhereTheirFilterAllowsThePlayersCountryLanguageAndLoginState() {
        repository.currentCountryCode = "GB"
        I18N.setTexts("en", emptyMap())
        val games = listOf(
            game("open", null),
            game("uk", """{"strings:allowed_countries": {"0": "gb"}}"""),
            game("german", """{"strings:allowed_languages": {"0": "de"}}"""),
            game("notForUk", """{"strings:allowed_countries": {"0": "GB"}, "strings:blocked_countries": {"0": "GB"}}"""),
            game("members", """{"string:allowed_user_state": "logged_in"}"""),
            game("guests", """{"string:allowed_user_state": "logged_out"}""")
        )
        assertEquals(listOf("open", "uk", "guests"), contentFilter.filterItems(games).map { it.id })

        userState = UserState(isLoggedIn = true)
        assertEquals(listOf("open", "uk", "members"), contentFilter.filterItems(games).map { it.id })
        assertEquals(null, contentFilter.filterItem(games[5]))
        assertEquals(listOf("uk"), contentFilter.filterItems(games) { it.id.length == 2 }.map { it.id })
    }

    private fun game(id: String, filter: String?) = LobbyGameInfo(id, 0, null, gameTechnology = "html5").apply {
        this.filter = filter?.let { Gson().fromJson(it, Filter::class.java) }
    }
}
