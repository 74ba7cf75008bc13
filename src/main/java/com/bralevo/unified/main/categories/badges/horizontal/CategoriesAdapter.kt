/*
 * Builds the horizontal strip of category buttons, one inflated item per category. In
 * onCreateViewHolder each item may be widened so all items share the screen width evenly, as
 * decided by fitItemsToWidth from the smallest width, the orientation and the item count.
 * onBindViewHolder sets the title, the click callback to the listener and the background. The
 * background is a gradient when the style has one; otherwise it cycles through buttonColors,
 * tinting a normal and a darker pressed drawable.
 */
package com.bralevo.unified.main.categories.badges.horizontal

import android.app.Activity
import android.graphics.PorterDuff
import android.graphics.drawable.StateListDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bralevo.middle.model.Category
import com.bralevo.middle.model.config.lobby.style.Style
import com.bralevo.unified.R
import com.bralevo.unified.commons.AndroidUtils
import com.bralevo.unified.main.OnCategoryClickListener
import com.bralevo.unified.utils.extentions.applyBasicStyle
import com.bralevo.unified.utils.extentions.applyStyle
import com.bralevo.unified.utils.extentions.createDarkerColor
import com.bralevo.unified.utils.extentions.createGradientDrawable
import com.bralevo.unified.utils.extentions.normalState
import com.bralevo.unified.utils.extentions.pressedState
import com.bralevo.unified.utils.extentions.setViewBorderColor

internal class CategoriesAdapter(
    val categories: List<Category>,
    val itemStyle: Style,
    private val buttonColors: List<Int>,
    private val listener: OnCategoryClickListener
) : RecyclerView.Adapter<CategoriesAdapter.ViewHolder>() {

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal val title = itemView.findViewById<View>(R.id.categoryTitle) as TextView
        internal val icon = itemView.findViewById<View>(R.id.categoryIcon) as ImageView
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.view_category_item_layout_7, parent, false)
        // The item count decides the width, so every item gets the same width and all of them fit
        // on the screen together.
        if (fitItemsToWidth(view.context as Activity, categories.size)) {
            val params = view.layoutParams as ViewGroup.MarginLayoutParams
            val marginsSum = params.leftMargin + params.rightMargin
            // Margins are taken off before dividing. For example, a screen width of 1080 with 4
            // items and 8 + 8 margins gives (1080 - 4 * 16) / 4 = 254.
            params.width = (AndroidUtils.screenWidth - categories.size * marginsSum) / categories.size
            view.layoutParams = params
        }
        return ViewHolder(view)
    }

    override fun getItemCount() = categories.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val resources = holder.itemView.resources
        val category = categories[position]
        val itemStyle = this.itemStyle
        holder.itemView.applyBasicStyle(itemStyle)
        holder.title.text = category.name
        // The lambda captures this position's category, so a recycled view reports the category it
        // was last bound to.
        holder.itemView.setOnClickListener { listener.onCategoryClicked(category) }
        holder.title.applyStyle(itemStyle.getContentStyle("button:category"))
        if (itemStyle.gradientStyle != null) {
            val clothedStyle = Style(itemStyle).apply { this.gradientStyle = itemStyle.gradientStyle }
            val background = createGradientDrawable(holder.itemView.context, clothedStyle, true)
            holder.itemView.background = background
        } else if (buttonColors.isNotEmpty()) {
            // Colors repeat in order. With 3 colors, position 4 uses index 4 % 3 = 1.
            val categoryColor = buttonColors[position % buttonColors.size]
            // Two drawables are loaded so the normal and pressed states can carry different color
            // filters.
            val defaultButtonBackground = resources.getDrawable(R.drawable.categories_table_item_background_white)
            val pressedButtonBackground = resources.getDrawable(R.drawable.categories_table_item_background_white)
            // The !! throws if the style has no "button:category" content style, so one is
            // required whenever buttonColors is used.
            val borderColor = itemStyle.getContentStyle("button:category")!!.borderColor

            // With a border color, the tint uses OVERLAY and both states get a border. Without
            // one, the tint uses MULTIPLY and no border is drawn.
            if (borderColor != null) {
                defaultButtonBackground.setColorFilter(categoryColor, PorterDuff.Mode.OVERLAY)

                val darkBackground = categoryColor.createDarkerColor()
                pressedButtonBackground.setColorFilter(darkBackground, PorterDuff.Mode.OVERLAY)

                val borderThickness = holder.itemView.context.resources.getDimensionPixelOffset(R.dimen.phone_1dp_h)

                setViewBorderColor(defaultButtonBackground, holder.itemView.context, borderThickness, borderColor, style = itemStyle)
                setViewBorderColor(pressedButtonBackground, holder.itemView.context, borderThickness, borderColor, style = itemStyle)
            } else {
                defaultButtonBackground.setColorFilter(categoryColor, PorterDuff.Mode.MULTIPLY)

                val darkBackground = categoryColor.createDarkerColor()
                pressedButtonBackground.setColorFilter(darkBackground, PorterDuff.Mode.MULTIPLY)
            }

            // StateListDrawable uses the first state that matches, so the pressed entry is added
            // before the normal one.
            val background = StateListDrawable().apply {
                addState(pressedState, pressedButtonBackground)
                addState(normalState, defaultButtonBackground)
            }
            holder.itemView.background = background
        }
    }

    // Whether the items should be stretched to share the screen width, depending on screen size and orientation
    private fun fitItemsToWidth(context: Activity, itemsCount: Int): Boolean {
        // && binds tighter than ||. For example, a smallest width of 650 in portrait with 3 items
        // gives true, but the same 3 items in landscape give false.
        return when {
            AndroidUtils.getSmallestWidth(context) >= 720f -> itemsCount == 4 || itemsCount == 5
            AndroidUtils.getSmallestWidth(context) >= 600f -> AndroidUtils.isLandscape(context) && itemsCount == 4 || !AndroidUtils.isLandscape(context) && (itemsCount == 3 || itemsCount == 4)
            else -> AndroidUtils.isLandscape(context) && (itemsCount == 3 || itemsCount == 4) || !AndroidUtils.isLandscape(context) && itemsCount == 2
        }
    }
}
