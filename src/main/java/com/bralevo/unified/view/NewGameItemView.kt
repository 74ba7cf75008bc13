package com.bralevo.unified.view

import android.content.Context
import android.util.AttributeSet
import com.bralevo.middle.IMiddleLayer
import com.bralevo.middle.model.config.lobby.style.Style
import com.bralevo.unified.main.openedcategory.gametile.IGameItemView

/**
 * The lobby's game tile (layouts view_game_item_default_new and _no_title).
 */
open class NewGameItemView : BaseGameItemView {

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    companion object {
        /**
         * Readies an inflated tile for its section: its icon type, middle layer, column share and
         * section, then its style, which update() reads.
         */
        fun initView(
            view: BaseGameItemView,
            type: IGameItemView.Type,
            style: Style?,
            middleLayer: IMiddleLayer,
            columns: Float,
            sectionId: String
        ): BaseGameItemView = view.apply {
            this.type = type
            this.middleLayer = middleLayer
            this.columns = columns
            this.sectionId = sectionId
            applyStyle(style)
        }
    }
}
