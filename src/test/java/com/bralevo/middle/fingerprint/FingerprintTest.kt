package com.bralevo.middle.fingerprint

import androidx.fragment.app.FragmentActivity
import com.bralevo.middle.configmanager.ConfigManagerTest
import com.bralevo.middle.data.Repository
import com.bralevo.middle.data.RepositoryDataSource
import com.bralevo.middle.model.config.Configs
import com.bralevo.middle.model.config.LicenseeSdkConfig
import com.bralevo.middle.settings.Settings
import com.google.gson.Gson
import java.lang.reflect.Proxy
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.withTimeoutOrNull
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class FingerprintTest {

    /** Settings kept in a map, whatever members the interface has. */
    private val stored = HashMap<String, Any?>()
    private val settings = Proxy.newProxyInstance(Settings::class.java.classLoader, arrayOf(Settings::class.java)) { _, method, args ->
        val key = method.name.removePrefix("get").removePrefix("set").removePrefix("is")
        if (method.name.startsWith("set")) stored.put(key, args[0]).let { null }
        else stored[key] ?: when (method.returnType) {
            java.lang.Long.TYPE -> 0L
            java.lang.Boolean.TYPE -> false
            else -> ""
        }
    } as Settings

    @Test
    fun withoutAKeyTheManagerAnswersUnexpectedResultEachTimeAndABlockLastsItsPeriod() = runBlocking {
        val manager = FingerprintManagerImpl.getInstance(RuntimeEnvironment.getApplication(), settings) as FingerprintManagerImpl
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()

        // Robolectric has no Android keystore, so no cipher: the flow ends, and a second try doesn't wait on the first
        repeat(2) {
            assertEquals(listOf(UnexpectedResult), withTimeout(5000) { manager.decrypt(activity, "player1", "secret").toList() })
        }

        assertFalse(manager.isFingerprintBlocked())
        manager.updateDisableFingerprintExpirationTime()
        // the app's settings (the manager is the app's one) write on their own thread
        assertTrue(withTimeoutOrNull(5000) { while (!manager.isFingerprintBlocked()) delay(20) } != null)
    }

    @Test
    fun thePasswordIsAskedAgainOnceTheReauthenticationPeriodHasPassedSinceAPasswordLogin() {
        val login = FingerprintLoginImpl(settings, repository(periodSeconds = 60), ConfigManagerTest.NoCookies, EnrolledDevice)
        settings.encryptedPassword = "encrypted"
        login.setFingerprintLoginAvailableIfConditionsSatisfied()
        assertTrue(settings.isFingerprintEnabled)

        // a login with the password starts the period
        login.saveNativeLoginTimestampIfRequired()
        assertTrue(login.shouldLoginWithNativeFingerprint())

        // a login by fingerprint (detected in the dialog) doesn't restart it
        settings.fingerprintReauthenticationTimeInMillis -= 61_000
        login.setSaveAuthenticationTimestamp(false)
        login.saveNativeLoginTimestampIfRequired()
        assertFalse(login.shouldLoginWithNativeFingerprint())

        login.saveNativeLoginTimestampIfRequired()
        assertTrue(login.shouldLoginWithNativeFingerprint())

        login.clearCredentials()
        assertFalse(login.shouldLoginWithNativeFingerprint())
    }

    private fun repository(periodSeconds: Long) = Repository(object : RepositoryDataSource {
        override var sdkConfig: LicenseeSdkConfig? = null
        override fun requireLicenseeSdkConfig(): LicenseeSdkConfig = sdkConfig!!
    }).apply {
        val json = """{"licensee_settings": {"touch_id": {"android_enabled": true, "reauthentication_period_in_seconds": $periodSeconds}}}"""
        setConfigs(Gson().fromJson(json, Configs::class.java))
    }

    private object EnrolledDevice : FingerprintManager {
        override fun decrypt(fragmentActivity: FragmentActivity, userName: String, encryptedData: String): Flow<DecryptResult> =
            flowOf(Failed)

        override fun encrypt(secretData: String) = secretData
        override fun isFingerprintBlocked() = false
        override fun isFingerprintSupportedAndEnrolled() = true
    }

}
