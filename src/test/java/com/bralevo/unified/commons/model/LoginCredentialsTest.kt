package com.bralevo.unified.commons.model

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LoginCredentialsTest {

    @Test
    fun resetClearsTheExternalToken() {
        val credentials = LoginCredentials().apply {
            loginName = "player"
            externalToken = "external"
            addCustomToken("sso", "token")
        }

        credentials.reset()

        assertEquals("", credentials.loginName)
        assertEquals("", credentials.externalToken)
        assertEquals(null, credentials.getCustomToken("sso"))
    }

    @Test
    fun jurisdictionDecidesTheRegulation() {
        val credentials = LoginCredentials()
        credentials.playerJurisdictions = "GB"
        assertEquals("UK", credentials.regulationTypeByJurisdiction("uk"))

        credentials.playerJurisdictions = "mt"
        assertEquals("COM", credentials.regulationTypeByJurisdiction("uk"))
        assertEquals("es", credentials.regulationTypeByJurisdiction("es"))

        credentials.playerJurisdictions = ""
        assertEquals("uk", credentials.regulationTypeByJurisdiction("uk"))
    }
}
