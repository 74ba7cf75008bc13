/*
 * Builds a list of category badges whose layout and width rule are picked by styleId.
 * onCreateViewHolder inflates the layout from getItemLayout and fixes the item width from the
 * parent's measured width. onBindViewHolder applies the "button:category" content style and either
 * a gradient or a button background color, then wires clicks to the listener. When the style asks
 * for it, every title is shrunk to one shared pixel size. That size is computed once from the
 * longest title found in init and is then reused for all items.
 */
package com.bralevo.unified.main.categories.badges.vertical

import android.text.TextPaint
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView

import com.bralevo.middle.model.Category
import com.bralevo.middle.model.config.lobby.style.Style
import com.bralevo.unified.R
import com.bralevo.unified.main.OnCategoryClickListener
import com.bralevo.unified.utils.extentions.applyButtonStyle
import com.bralevo.unified.utils.extentions.createGradientDrawable
import com.bralevo.unified.utils.extentions.setButtonBackgroundColor

import kotlin.math.max

internal class CategoriesAdapter(
    val categories: List<Category>,
    val itemStyle: Style?,
    private val styleId: String,
    private val listener: OnCategoryClickListener
) : RecyclerView.Adapter<CategoriesAdapter.ViewHolder>() {
    private val adjustTextSize: Boolean
    private var longestTitle: String?
    private var adjustedTextSize = 0f

    init {
        // A null itemStyle turns text adjustment off.
        adjustTextSize = itemStyle?.adjustCategoryTitleSize ?: false
        longestTitle = ""

        if (adjustTextSize) {
            categories.forEach {
                // Length is compared in characters, and the strict < keeps the first of several
                // equally long titles. The !! means every category name must be non-null when
                // adjustment is on.
                if (this.longestTitle!!.length < it.name!!.length) {
                    this.longestTitle = it.name
                }
            }
        }
    }

    inner class ViewHolder : RecyclerView.ViewHolder {
        internal val title: TextView
        internal val icon: ImageView

        constructor(itemView: View) : super(itemView) {
            title = itemView.findViewById<View>(R.id.categoryTitle) as TextView
            icon = itemView.findViewById<View>(R.id.categoryIcon) as ImageView
        }

        /**
         * The one-argument setTextSize reads the value in scaled pixels.
         */
        constructor(itemView: View, titleTextSize: Float) : this(itemView) {
            title.setTextSize(titleTextSize)
        }
    }

    private fun calculateItemWidth(item: View, parent: ViewGroup): Int {
        // Only the small vertical style uses the small rule. Every other id, known or not, falls
        // back to the standard rule.
        return when (styleId) {
            "grid_game:categories_menu_layout_6" -> calculateItemWidthStandard(item, parent)
            "grid_game:categories_menu_badges_vertical_small" -> calculateItemWidthSmall(item, parent)
            else -> calculateItemWidthStandard(item, parent)
        }
    }

    private fun calculateItemWidthSmall(item: View, parent: ViewGroup): Int {
        val numberOfItems = item.resources.getInteger(R.integer.categories_menu_badges_vertical_small_number_of_items)
        // The count is the larger of an equal share and a fixed fraction, using integer division.
        // For a parent width of 1000 and a resource count of 4, 2 categories give max(500, 250) =
        // 500 and 8 categories give max(125, 250) = 250.
        return max(parent.measuredWidth / categories.size, parent.measuredWidth / numberOfItems)
    }

    private fun calculateItemWidthStandard(item: View, parent: ViewGroup): Int {
        val params = item.layoutParams as ViewGroup.MarginLayoutParams
        val itemWidth = params.width + params.leftMargin + params.rightMargin
        // The item's own width plus its margins is the minimum, and margins are then removed. For
        // a parent width of 1080 with 3 categories, a width of 300 and 10 + 10 margins, the result
        // is max(360, 320) - 20 = 340.
        return max(parent.measuredWidth / categories.size, itemWidth) - params.leftMargin - params.rightMargin
    }

    // Shrinks the text size so that the text fits into maxWidth; never enlarges it
    private fun calculateTextSize(paint: TextPaint, maxWidth: Float, text: String?): Float {
        // For example, if the text measures 250 px at a size of 40 px and maxWidth is 200, the
        // scale is 0.8 and the result is 32 px. The result is in pixels, like paint.textSize.
        val scale = maxWidth / paint.measureText(text)
        val fittedTextSize = scale * paint.textSize
        return if (fittedTextSize < paint.textSize) fittedTextSize else paint.textSize
    }

    override fun getItemCount() = categories.size

    @LayoutRes fun getItemLayout() = when (styleId) {
        "grid_game:categories_menu_badges_vertical_big" -> R.layout.view_category_item_badge_vertical_big
        "grid_game:categories_menu_badges_vertical_small" -> R.layout.view_category_item_badge_vertical_small
        else -> R.layout.view_category_item_layout_6
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val category = categories[position]
        holder.title.text = category.name
        itemStyle?.let {
            val contentStyle = it.getContentStyle("button:category")
            holder.title.applyButtonStyle(contentStyle)
            if (it.gradientStyle != null) {
                // A new Style is built from it with its gradient set, and that Style is passed to
                // createGradientDrawable.
                val clothedStyle = Style(it).apply { this.gradientStyle = it.gradientStyle }
                holder.itemView.background = createGradientDrawable(holder.itemView.context, clothedStyle, false)
            } else {
                // The !! requires a "button:category" content style whenever there is no gradient.
                holder.itemView.setButtonBackgroundColor(contentStyle!!, false)
            }
        }
        holder.itemView.setOnClickListener { listener.onCategoryClicked(category) }
        if (adjustTextSize) {
            // The size is computed only on the first bind, from that holder's fixed width minus
            // the padding. It is then reused, so all titles share the size that fits the longest
            // one.
            if (adjustedTextSize == 0f) {
                adjustedTextSize = calculateTextSize(holder.title.paint, (holder.itemView.layoutParams.width - holder.itemView.context.resources.getDimensionPixelSize(R.dimen.category_title_horizontal_padding)).toFloat(), longestTitle)
            }
            // COMPLEX_UNIT_PX matches the pixel size returned by calculateTextSize.
            holder.title.setTextSize(TypedValue.COMPLEX_UNIT_PX, adjustedTextSize)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(getItemLayout(), parent, false)
        // Inflating with the parent supplies the layout params that the width rules read and
        // overwrite.
        view.layoutParams.width = calculateItemWidth(view, parent)
        return ViewHolder(view)
    }

}
