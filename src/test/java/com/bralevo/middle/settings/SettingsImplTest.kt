package com.bralevo.middle.settings

import org.robolectric.RuntimeEnvironment
import com.bralevo.middle.configmanager.ConfigJsonParser
import com.bralevo.middle.data.Repository
import com.bralevo.middle.data.SharedPreferencesDataSource
import android.content.Context
import android.preference.PreferenceManager
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SettingsImplTest {

    private val context: Context = RuntimeEnvironment.getApplication()
    private val settings = SettingsImpl(
        context,
        Repository(SharedPreferencesDataSource(PreferenceManager.getDefaultSharedPreferences(context), ConfigJsonParser()))
    )

    /** Sets a value and waits until the settings report its key changed. */
    private fun change(key: String, write: Settings.() -> Unit) = runBlocking {
        val changed = async(start = CoroutineStart.UNDISPATCHED) { settings.observeChanges(key).first() }
        settings.write()
        withTimeout(5_000) { changed.await() }
    }

    @Test
    fun aValueEqualToTheTypesDefaultButNotTheKeysIsKept() {
        change("isFirstLaunch") { isFirstLaunch = false }
        change("game_limit") { gameLimit = 0 }

        assertFalse(settings.isFirstLaunch)
        assertEquals(0, settings.gameLimit)
    }
}
