package com.bralevo.middle.userservice.ageverification

import com.bralevo.middle.data.Repository
import com.bralevo.middle.data.RepositoryDataSource
import com.bralevo.middle.model.config.Configs
import com.bralevo.middle.model.config.LicenseeSdkConfig
import com.bralevo.middle.userservice.UserService
import com.bralevo.unified.commons.game.LaunchGameParams
import com.bralevo.unified.commons.model.UserState
import com.google.gson.Gson
import java.lang.reflect.Proxy
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class TemporaryAgeVerificationImplTest {
    private var userState = UserState()

    @Test
    fun aLoggedOutPlayerConfirmsTheirAgeOnceBeforeADemoGame() {
        val verification = verification(demoCheck = true)
        assertTrue(verification.needToVerify())
        val params = LaunchGameParams("slot")
        verification.setGameParams(params)
        assertEquals(params, verification.gameParams)

        verification.setVerified()
        assertFalse(verification.needToVerify())
        assertNull(verification.gameParams)
    }

    @Test
    fun noOneIsAskedWhenLoggedInOrWhenTheRegulationHasNoCheck() {
        userState = UserState(isLoggedIn = true)
        assertFalse(verification(demoCheck = true).needToVerify())
        userState = UserState()
        assertFalse(verification(demoCheck = false).needToVerify())
    }

    private fun verification(demoCheck: Boolean): TemporaryAgeVerification {
        val repository = Repository(object : RepositoryDataSource {
            override var sdkConfig: LicenseeSdkConfig? = null
            override fun requireLicenseeSdkConfig(): LicenseeSdkConfig = sdkConfig!!
        }).apply {
            setConfigs(Gson().fromJson("""{"regulation_type": "uk", "regulations": {"uk": {"age_verification_in_demo_mode_enabled": $demoCheck}}}""", Configs::class.java))
        }
        val userService = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(UserService::class.java)) { _, method, _ ->
            if (method.name == "getUserState") userState else null
        } as UserService
        return TemporaryAgeVerificationImpl(userService, repository)
    }
}
