package com.bralevo.middle.data

import com.bralevo.middle.model.config.LicenseeSdkConfig

/**
 * Where the licensee's SDK config is kept: the loaded configs, or the copy persisted from them.
 */
interface RepositoryDataSource {
    var sdkConfig: LicenseeSdkConfig?

    fun requireLicenseeSdkConfig(): LicenseeSdkConfig
}
