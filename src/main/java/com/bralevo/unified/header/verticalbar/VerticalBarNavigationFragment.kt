package com.bralevo.unified.header.verticalbar

import com.bralevo.unified.header.HeaderContract
import com.bralevo.unified.header.HeaderFragment

/**
 * A screen shown as a tab of the vertical tab bar: it is tagged with its tab's menu item id, so the
 * vertical back stacks find the tab that is open from it.
 */
abstract class VerticalBarNavigationFragment<P : HeaderContract.Presenter, N> : HeaderFragment<P, N>()
