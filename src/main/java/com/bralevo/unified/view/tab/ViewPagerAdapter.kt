package com.bralevo.unified.view.tab

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.bralevo.unified.externalpage.ExternalPageFragment

/** A tabbed screen's pages, one fragment each, in tab order. */
class ViewPagerAdapter(fragment: Fragment, val fragments: List<Fragment>) : FragmentStateAdapter(fragment) {

    override fun getItemCount(): Int = fragments.size

    override fun createFragment(position: Int): Fragment = fragments[position]

    /** A web page takes horizontal swipes itself, so the pager is not swiped while one shows. */
    fun isHorizontalScrollEnabledItem(position: Int): Boolean = fragments.getOrNull(position) !is ExternalPageFragment
}
