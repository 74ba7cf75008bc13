package com.bralevo.middle.update

import com.bralevo.middle.configmanager.ConfigJsonParser
import com.bralevo.middle.data.Repository
import com.bralevo.middle.data.SharedPreferencesDataSource
import com.bralevo.middle.model.config.Configs
import android.preference.PreferenceManager
import com.google.gson.Gson
import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class UpdateManagerImplTest {

    private val context = RuntimeEnvironment.getApplication()

    private fun manager(updates: String) = UpdateManagerImpl(context, Repository(
        SharedPreferencesDataSource(PreferenceManager.getDefaultSharedPreferences(context), ConfigJsonParser())
    ).apply {
        setConfigs(Gson().fromJson("""{"licensee_settings":{"in_app_updates":$updates}}""", Configs::class.java))
    }).apply { init() }

    @Test(expected = UpdateManager.ForceUpdateAvailableException::class)
    fun aVersionBelowTheConfigsMinimumMustUpdate() = runBlocking {
        manager("""{"min_version_code":999999999}""").checkAppVersion()
    }

    @Test(expected = UpdateManager.OptionalUpdateAvailableException::class)
    fun aVersionBelowTheLatestOnlyMayUpdate() = runBlocking {
        manager("""{"latest_version_code":999999999}""").checkUpdates()
    }
}
