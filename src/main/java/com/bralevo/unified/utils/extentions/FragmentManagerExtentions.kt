package com.bralevo.unified.utils.extentions

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.bralevo.unified.dialogs.toaster.ToasterDialog
import com.bralevo.unified.main.MainScreenFragment
import com.bralevo.unified.main.withtabs.MainScreenWithTabsFragment
import com.bralevo.unified.sportswrapper.BaseSportsWrapperFragment
import com.bralevo.unified.sportswrapper.kambi.KambiSportsWrapperFragment

/**
 * The screens in the manager's containers, bottom first: fragments without a container (dialogs,
 * headless helpers) and the toaster are left out.
 */
fun FragmentManager.getFilteredFragments(): List<Fragment> = fragments.filter { it.id != 0 && it !is ToasterDialog }

fun FragmentManager.isMainScreenInBackStack(): Boolean =
    getFilteredFragments().any { it is MainScreenFragment || it is MainScreenWithTabsFragment }

fun FragmentManager.isSportsWrapperFragment(): Boolean = getFilteredFragments().any { it is BaseSportsWrapperFragment }

fun FragmentManager.isKambiSportsWrapperInBackStack(): Boolean = getFilteredFragments().any { it is KambiSportsWrapperFragment }
