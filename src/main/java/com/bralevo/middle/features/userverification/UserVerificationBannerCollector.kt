package com.bralevo.middle.features.userverification

import com.bralevo.unified.utils.corouatines.onNext

/**
 * collect to show user verification bottom banner
 * check for:
 * 1. Licensee settings if feature is enabled
 * 2. check if player has restricting player tags
 */
internal class UserVerificationBannerCollector(private val helper: UserVerificationHelper) {
    suspend fun emit(canBeRestricted: Boolean) {
        // Null tags match nothing, so the banner stays hidden.
        val playerTags = helper.repository.userInfo.playerTags?.tags ?: emptyList()
        // Settings are read only when canBeRestricted is true. A tag restricts by name alone, or
        // when name and value each appear in their own list.
        val show = canBeRestricted && helper.repository.licenseeSettings.accountVerificationBannerEnabled &&
                playerTags.any {
                    (UserVerificationHelper.playerRestrictingTagsOnlyName.contains(it.name) ||
                    (UserVerificationHelper.playerRestrictingTagsName.contains(it.name) &&
                    UserVerificationHelper.playerRestrictingTagsValue.contains(it.value)))
                }
        helper.showBottomUserVerificationMutableFlow.onNext(show)
    }
}
