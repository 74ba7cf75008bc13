package com.bralevo.middle.features.userverification

import com.bralevo.core.client.ums.info.PlayerTagData
import com.bralevo.ums.gateway.authentication.messages.UMSGW_GetPlayerTagsResponse
import com.bralevo.middle.data.Repository
import com.bralevo.middle.data.RepositoryDataSource
import com.bralevo.middle.model.config.Configs
import com.bralevo.middle.model.config.LicenseeSdkConfig
import com.bralevo.ums.common.types.authentication.notification.pojo.NotificationPlayerTagChangeInfo
import com.bralevo.unified.commons.dialogs.CommonDialogs
import com.bralevo.unified.commons.model.UserState
import com.google.gson.Gson
import java.lang.reflect.Proxy
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertFalse
import org.junit.Test

class UserVerificationHelperTest {
    private val businessPhase = MutableStateFlow<String?>("")
    private val userState = MutableStateFlow(UserState())
    private val tagChanges = MutableSharedFlow<NotificationPlayerTagChangeInfo>()

    @Test
    fun aRestrictingTagClosesRealGamesUntilItChangesOrThePlayerLeaves() = runBlocking {
        val helper = helper(bannerEnabled = true)
        helper.repository.userInfo.playerTags = UMSGW_GetPlayerTagsResponse(listOf(PlayerTagData("accountVerification", "string", "pending")))
        userState.value = UserState(isLoggedIn = true)
        awaitRestriction(helper, true)

        tagChanges.emit(NotificationPlayerTagChangeInfo("accountVerification", "approved"))
        awaitRestriction(helper, false)

        // a tag restricting by its name alone, seen once the player's info arrives
        helper.repository.userInfo.playerTags = UMSGW_GetPlayerTagsResponse(listOf(PlayerTagData("accountVerificationRequired", "string", "")))
        businessPhase.value = "active"
        awaitRestriction(helper, true)

        userState.value = UserState()
        awaitRestriction(helper, false)
    }

    @Test
    fun withTheBannerTurnedOffNoTagRestricts() = runBlocking {
        val helper = helper(bannerEnabled = false)
        helper.repository.userInfo.playerTags = UMSGW_GetPlayerTagsResponse(listOf(PlayerTagData("accountVerificationRequired", "string", "")))
        userState.value = UserState(isLoggedIn = true)
        tagChanges.subscriptionCount.first { it > 0 }
        tagChanges.emit(NotificationPlayerTagChangeInfo("ageVerification", "failed"))
        // the change was applied, and still nothing restricts
        withTimeout(5000) {
            while (helper.repository.userInfo.playerTags!!.tags.none { it.name == "ageVerification" }) delay(10)
        }
        assertFalse(helper.isShowRealGameRestriction)
    }

    private suspend fun awaitRestriction(helper: UserVerificationHelper, restricted: Boolean) {
        tagChanges.subscriptionCount.first { it > 0 }
        withTimeout(5000) { helper.showBottomUserVerificationMutableFlow.first { it == restricted } }
    }

    private fun helper(bannerEnabled: Boolean): UserVerificationHelper {
        val repository = Repository(object : RepositoryDataSource {
            override var sdkConfig: LicenseeSdkConfig? = null
            override fun requireLicenseeSdkConfig(): LicenseeSdkConfig = sdkConfig!!
        }).apply {
            setConfigs(Gson().fromJson("""{"licensee_settings": {"account_verification_banner_enabled": $bannerEnabled}}""", Configs::class.java))
        }
        val dialogs = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(CommonDialogs::class.java)) { _, _, _ -> null } as CommonDialogs
        return UserVerificationHelper(businessPhase, userState, tagChanges, repository, dialogs)
    }
}
