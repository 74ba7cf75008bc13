package com.bralevo.unified.commons.dialogs

import androidx.fragment.app.FragmentManager

/**
 * A screen that shows pop-ups (toasters and the like) as fragments in a container of its own.
 */
interface PopupContainerProvider {

    val popupFragmentContainerId: Int

    fun provideFragmentManager(): FragmentManager
}
