package com.bralevo.middle.model.config

import android.content.Context
import com.bralevo.middle.data.Repository
import com.bralevo.unified.commons.utils.AppPreferences
import com.google.gson.Gson

/**
 * Keeps what the installer app handed over, so a start without its extra (after an update, which
 * comes back with the package set) maps the same domains and logo.
 */
object InstallerMappings {

    fun initRepository(context: Context, repository: Repository) {
        repository.installerConfig?.let {
            AppPreferences.instance(context).saveInstallerConfigJson(Gson().toJson(it))
        }
    }
}
