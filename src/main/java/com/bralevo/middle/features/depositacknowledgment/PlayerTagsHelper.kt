/*
 * Sends player tags to the server and shows a deposit acknowledgment dialog when a tag requires
 * one. On construction it subscribes to the user's login state. Each switch to logged in sends the
 * configured login tags and checks the stored tags for a required deposit confirmation. Logging
 * out cancels the latest send. A second subscription opens the dialog when a matching tag change
 * event arrives. The dialog needs a current FragmentActivity, which onResume stores and onPause
 * clears, so prompts arriving while none is stored are dropped. After the dialog call returns, the
 * deposit acknowledgment tags are sent.
 */
package com.bralevo.middle.features.depositacknowledgment

import android.app.Activity
import android.os.Build
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import com.appsflyer.AppsFlyerLib
import com.bralevo.core.client.ums.info.PlayerTagData
import com.bralevo.core.client.ums.messages.SetPlayerTagsErrorResponse
import com.bralevo.core.client.ums.messages.SetPlayerTagsRequest
import com.bralevo.core.client.ums.messages.SetPlayerTagsResponse
import com.bralevo.middle.data.Repository
import com.bralevo.middle.network.Network
import com.bralevo.middle.ums.UmsService
import com.bralevo.middle.userservice.UserService
import com.bralevo.unified.commons.dialogs.CommonDialogs
import com.bralevo.unified.utils.corouatines.cancelSafely
import com.bralevo.unified.utils.corouatines.ioScopeNonCancelable
import com.bralevo.unified.utils.corouatines.uiScopeNonCancelable
import java.text.SimpleDateFormat
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onEach

class PlayerTagsHelper(
    val repository: Repository,
    val umsService: UmsService,
    userService: UserService,
    private val network: Network,
    val commonDialogs: CommonDialogs
) {

    /**
     * The dialog is skipped and the AppsFlyer placeholder resolves to null while this is null.
     */
    private var lastActivity: FragmentActivity? = null
    /**
     * Only the most recently launched send is kept here, so logging out cancels that one and no
     * earlier send still in flight.
     */
    var job: Job? = null

    init {
        // Because of distinctUntilChanged, repeated states with the same login flag trigger
        // nothing; for example true, true, false runs the login branch once and the logout branch
        // once.
        userService.userStateFlow
            .map { it.isLoggedIn }
            .distinctUntilChanged()
            .flowOn(Dispatchers.IO)
            .onEach {
                if (it) {
                    try {
                        sendTags(prepareLoginTags())
                    } catch (e: Exception) {
                        // a malformed login tag configuration skips this send only
                    }
                    checkDepositAcknowledgment()
                } else {
                    job.cancelSafely()
                }
            }
            .onCompletion {
            }
            .catch { }
            .launchIn(ioScopeNonCancelable)

        userService.playerTagsChangeFlow
            .onEach {
                // Only the exact pair of depositThresholdConfirmation and required opens the
                // dialog; other values of that tag are ignored.
                if (it.tag == "depositThresholdConfirmation" && it.value == "required") {
                    showDepositAcknowledgmentMessage()
                }
            }
            .onCompletion {
            }
            .catch { }
            .launchIn(uiScopeNonCancelable)
    }

    fun checkDepositAcknowledgment() {
        // A null tag list, or one without the required pair, leaves the dialog unshown.
        val tags = repository.userInfo.playerTags?.tags
        val filteredTags = tags?.filter { tag: PlayerTagData ->
            tag.name == "depositThresholdConfirmation" && tag.value == "required"
        }
        if (!filteredTags.isNullOrEmpty()) showDepositAcknowledgmentMessage()
    }

    private val formattedServerTime: String
        get() {
            // Subtracts the offset from the device clock; for example, an offset of 3600000 ms
            // turns a device time of 12:00:00 into 11:00:00, formatted in 24-hour time in the
            // default time zone.
            val date = Date(Date().time - umsService.serverTimeOffsetValue.offsetFromCurrentTimezone)
            val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            return format.format(date)
        }

    private fun getPlayerTagData(tagName: String, tagType: String, tagValue: String): PlayerTagData =
        PlayerTagData().apply {
            name = tagName
            type = tagType
            value = tagValue
        }

    fun onPause() {
        lastActivity = null
    }

    fun onResume(activity: Activity) {
        // Throws ClassCastException if the activity is not a FragmentActivity.
        lastActivity = activity as FragmentActivity
    }

    private fun prepareDepositAcknowledgmentTags(): List<PlayerTagData> =
        repository.licenseeSettings.playerTagsConfig.depositAcknowledgment.entries.asSequence().map {
            // An entry whose placeholder resolves to null is dropped rather than sent empty; a
            // missing value or type in the config throws.
            val value = replaceValuePlaceholder(it.value.value!!)
            if (value != null) getPlayerTagData(
                tagName = it.key,
                tagType = it.value.type!!,
                tagValue = value
            ) else null
        }.filterNotNull().toList()

    private fun prepareLoginTags(): List<PlayerTagData> =
        repository.licenseeSettings.playerTagsConfig.login.entries.asSequence().map {
            // Same mapping as the deposit tags, read from the login section of the config.
            val value = replaceValuePlaceholder(it.value.value!!)
            if (value != null) getPlayerTagData(
                tagName = it.key,
                tagType = it.value.type!!,
                tagValue = value
            ) else null
        }.filterNotNull().toList()

    /**
     * Only an exact whole-string match is replaced, so a value that merely contains a placeholder
     * is sent unchanged.
     */
    private fun replaceValuePlaceholder(value: String): String? =
        when (value) {
            "{apsflyer_uid}" ->
                lastActivity?.baseContext?.let { AppsFlyerLib.getInstance().getAppsFlyerUID(it) }

            "{server_time}" -> formattedServerTime
            "{device_os}" -> "Android ${Build.VERSION.RELEASE}"
            else -> value
        }

    private fun sendTags(playerTags: List<PlayerTagData>) {
        // Runs on a non-cancelable scope and swallows every throwable, so a failed send is neither
        // retried nor reported to the caller.
        job = ioScopeNonCancelable.launch {
            try {
                withContext(Dispatchers.IO) {
                    network.networkManager.apiCall(
                        successClass = SetPlayerTagsResponse::class.java,
                        errorClass = SetPlayerTagsErrorResponse::class.java,
                        apiCall = { apiManager ->
                            val requestMessage = SetPlayerTagsRequest()
                            requestMessage.tags = playerTags
                            apiManager.connector.write(requestMessage)
                        })
                }
            } catch (t: Throwable) {
                // failures are ignored
            }
        }
    }

    private fun showDepositAcknowledgmentMessage() {
        // Captured once, so the coroutine keeps using this activity even if onPause clears the
        // field meanwhile.
        val activity = lastActivity ?: return

        activity.lifecycleScope.launch {
            try {
                // The separate Job stops lifecycle cancellation from cancelling the dialog block
                // itself; the tags below are sent only if this call returns without throwing.
                withContext(Dispatchers.IO + Job()) { commonDialogs.showDepositAcknowledgmentMessage(activity) }

                sendTags(prepareDepositAcknowledgmentTags())
            } catch (t: Throwable) {
                // failures are ignored
            }
        }

    }
}
