package com.bralevo.unified.header.verticalbar

import androidx.fragment.app.Fragment

/**
 * A screen shown as a tab of the vertical tab bar: it is tagged with its tab's menu item id, so the
 * vertical back stacks find the tab that is open from it.
 */
abstract class VerticalBarNavigationFragment : Fragment()
