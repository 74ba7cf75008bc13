package com.bralevo.unified.dialogs.velvetec

import android.location.LocationManager
import android.os.Looper
import com.bralevo.middle.Lobby
import com.bralevo.middle.data.Repository
import com.bralevo.middle.data.RepositoryDataSource
import com.bralevo.middle.features.velvetec.VelveTecHelper
import com.bralevo.middle.location.LocationHelper
import com.bralevo.middle.model.config.Configs
import com.bralevo.middle.model.config.LicenseeSdkConfig
import com.bralevo.middle.network.Network
import com.bralevo.middle.userservice.UserService
import com.bralevo.unified.commons.dialogs.CommonDialogs
import com.bralevo.unified.commons.model.UserState
import com.google.gson.Gson
import java.lang.reflect.Proxy
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The geolocation dialog's states, with VelveTecHelper as the middle layer builds it and the
 * device's location switched off.
 */
@RunWith(RobolectricTestRunner::class)
class VelveTecViewModelTest {
    private val context = RuntimeEnvironment.getApplication()
    private val userStateFlow = MutableStateFlow(UserState())
    private val repository = Repository(object : RepositoryDataSource {
        override var sdkConfig: LicenseeSdkConfig? = null
        override fun requireLicenseeSdkConfig(): LicenseeSdkConfig = sdkConfig!!
    })

    private fun <T> proxy(type: Class<T>, answer: (String) -> Any?): T =
        type.cast(Proxy.newProxyInstance(javaClass.classLoader, arrayOf(type)) { _, method, _ -> answer(method.name) })

    private val userService = proxy(UserService::class.java) { name ->
        when (name) {
            "getUserState" -> userStateFlow.value
            "getUserStateFlow" -> userStateFlow
            "getIpChangedFlow", "getAclRulesFailed" -> MutableSharedFlow<Any>()
            else -> null
        }
    }
    private val commonDialogs = proxy(CommonDialogs::class.java) { null }
    private val lobby = proxy(Lobby::class.java) { name -> if (name == "getCommonDialogs") commonDialogs else null }
    private val helper = VelveTecHelper(
        userService, repository, lobby, LocationHelper(context, proxy(Network::class.java) { null }), context
    )

    @Test
    fun `a failed check shows the failure panel and cancels the waiting caller, a given error shows at once`() {
        repository.setConfigs(
            Gson().fromJson(
                """{"regulation_type": "US", "regulations": {"US": {"velvetec": {"enabled": true, "check_on_login": true}}}}""",
                Configs::class.java
            )
        )
        userStateFlow.value = UserState(isLoggedIn = true, userId = "1")
        awaitMain { helper.isEnabled() }
        val locationManager = context.getSystemService(LocationManager::class.java)
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false)
        var cancelled = false
        helper.velveTecCancelled = { cancelled = true }

        val viewModel = VelveTecViewModel(helper, null)
        assertEquals(VelveTecUiState.ShowProgress, viewModel.velveTecUiStateFlow.value)
        awaitMain { viewModel.velveTecUiStateFlow.value != VelveTecUiState.ShowProgress }

        assertEquals(VelveTecUiState.Fail(""), viewModel.velveTecUiStateFlow.value)
        assertTrue(cancelled)

        val withError = VelveTecViewModel(helper, "Outside the permitted area")
        awaitMain { withError.velveTecUiStateFlow.value != VelveTecUiState.ShowProgress }
        assertEquals(VelveTecUiState.Fail("Outside the permitted area"), withError.velveTecUiStateFlow.value)
    }

    private fun awaitMain(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }
}
