package com.bralevo.middle.moreapps

import com.bralevo.middle.data.Repository

class MoreAppsModelImpl(repository: Repository) : MoreAppsModel
