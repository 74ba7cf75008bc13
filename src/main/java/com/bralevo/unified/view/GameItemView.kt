package com.bralevo.unified.view

import android.content.Context
import android.util.AttributeSet

/**
 * The game tile of the layouts without a title (view_game_item_default_no_title, _rounded, _wide).
 */
class GameItemView : BaseGameItemView {

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
}
