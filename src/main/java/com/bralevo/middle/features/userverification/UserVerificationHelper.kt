package com.bralevo.middle.features.userverification

import androidx.fragment.app.FragmentActivity
import com.bralevo.core.client.ums.info.PlayerTagData
import com.bralevo.middle.data.Repository
import com.bralevo.ums.common.types.authentication.notification.pojo.NotificationPlayerTagChangeInfo
import com.bralevo.unified.commons.dialogs.CommonDialogs
import com.bralevo.unified.commons.model.UserState
import com.bralevo.unified.utils.Logger
import com.bralevo.unified.utils.corouatines.ioScopeNonCancelable
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.onStart

/**
 * Keeps real-money games closed, with the verification banner shown, while a logged-in player holds
 * a restricting tag. Re-checked on login and logout, on each new business phase from the player's
 * info (read after the tags) and on each tag change.
 */
class UserVerificationHelper(
    accountBusinessPhaseStateFlow: Flow<String?>,
    userStateFlow: Flow<UserState>,
    playerTagsChangeFlow: Flow<NotificationPlayerTagChangeInfo>,
    val repository: Repository,
    private val commonDialogs: CommonDialogs
) {
    val showBottomUserVerificationMutableFlow = MutableStateFlow(false)

    /** Raised by a game that asks for the restriction dialog. */
    var isShowGameRestrictionDialog = false

    val isShowRealGameRestriction: Boolean
        get() = showBottomUserVerificationMutableFlow.value

    private val bannerCollector = UserVerificationBannerCollector(this)

    init {
        val tagChanges = playerTagsChangeFlow.onEach { updateTag(it) }.map { }.onStart { emit(Unit) }
        combine(userStateFlow.map { it.isLoggedIn }.distinctUntilChanged(), accountBusinessPhaseStateFlow, tagChanges) { isLoggedIn, _, _ ->
            isLoggedIn
        }
            .onEach { bannerCollector.emit(it) }
            .catch { Logger.e(TAG, it) }
            .launchIn(ioScopeNonCancelable)
    }

    fun showRealGameRestrictionDialog(activity: FragmentActivity) {
        commonDialogs.showUserVerificationDialog(activity)
    }

    /** A changed tag takes its new value; a tag without a value is gone. */
    private fun updateTag(change: NotificationPlayerTagChangeInfo) {
        val playerTags = repository.userInfo.playerTags ?: return
        val others = playerTags.tags.filter { it.name != change.tag }
        playerTags.tags = if (change.value == null) others else others + PlayerTagData(change.tag, null, change.value)
    }

    companion object {
        private const val TAG = "UserVerificationHelper"

        /** Tags that restrict whatever their value. */
        val playerRestrictingTagsOnlyName = listOf("accountVerificationRequired")

        /** Tags that restrict when they hold one of [playerRestrictingTagsValue]. */
        val playerRestrictingTagsName = listOf("accountVerification", "ageVerification")
        val playerRestrictingTagsValue = listOf("required", "pending", "failed")
    }
}
