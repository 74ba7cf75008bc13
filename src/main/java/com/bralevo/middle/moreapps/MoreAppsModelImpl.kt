package com.bralevo.middle.moreapps

import com.bralevo.middle.data.Repository

/** The apps of the loaded "more from" config, read afresh after each config reload. */
class MoreAppsModelImpl(private val repository: Repository) : MoreAppsModel {
    override val apps get() = repository.moreAppsConfig?.apps.orEmpty()
}
