/*
 * Builds a one-row recycler section with a horizontally scrolling row of category filter buttons,
 * one per entry of listOfCategories. The view holder styles its content and then posts
 * addCategories. That call inflates a styled button per category, then selects the category the
 * middle layer reports and restores the saved scroll offset. Tapping a button that is not selected
 * makes it the only selected one through check, then passes its tag to CategoryClickListener. Each
 * scroll change writes the X offset into the shared HorizontalScrollContainer, and
 * validateHorizontalScroll reads it back, so a recreated or rebound holder returns to the same
 * position.
 */
package com.bralevo.unified.main.sorting

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.children
import androidx.core.view.doOnPreDraw
import com.bralevo.middle.MiddleLayer
import com.bralevo.middle.model.config.lobby.CategoryContentRule
import com.bralevo.middle.model.config.lobby.ContentRule
import com.bralevo.middle.model.config.lobby.sortFiltersSection.HorizontalScrollContainer
import com.bralevo.middle.model.config.lobby.style.BackgroundStyle
import com.bralevo.middle.model.config.lobby.style.Style
import com.bralevo.unified.R
import com.bralevo.unified.commons.localization.I18N
import com.bralevo.unified.recycler.BaseViewHolder
import com.bralevo.unified.recycler.SingleRowSection
import com.bralevo.unified.utils.extentions.applyBackground
import com.bralevo.unified.utils.extentions.applyBasicStyle
import com.bralevo.unified.utils.extentions.applyButtonStyle
import com.bralevo.unified.view.CustomButtonWithImageView
import com.bralevo.unified.view.CustomHorizontalScrollView

/**
 * Draws the list of categories for filtration game.
 */
open class FiltersByCategorySection(context: Context?,
                                    val middleLayer: MiddleLayer,
                                    val style: Style,
                                    val buttonStyle: Style,
                                    val containerStyle: BackgroundStyle? = null,
                                    private val categoryClickListener: CategoryClickListener? = null,
                                    private val listOfCategories : List<CategoryContentRule> = emptyList(),
                                    private val horizontalScrollContainer: HorizontalScrollContainer?)
    : SingleRowSection<BaseViewHolder>(context) {

    companion object {
        const val CATEGORY_BUTTON = "button:category_button"
    }

    /**
     * Inflates with attachToRoot false because the recycler attaches the row itself.
     */
    fun createView(parent: ViewGroup): View {
        return LayoutInflater.from(parent.context)
                .inflate(if (isFilterListButtonIsHidden) R.layout.full_sort_filters_section_categories_is_hidden else R.layout.full_sort_filters_section_categories_is_shown, parent, false)
    }

    /**
     * Always false here, so this class uses the "is shown" layout; subclasses override it to get
     * the hidden variant.
     */
    open val isFilterListButtonIsHidden: Boolean get() = false

    override fun createViewHolder(parent: ViewGroup) : SortFiltersSectionViewHolder = SortFiltersSectionViewHolder(createView(parent))

    /**
     * Receives the tag of the newly selected button; it is not called when the already selected
     * button is tapped again.
     */
    interface CategoryClickListener {
        fun onCategorySelected(category: String)
    }

    /**
     * Every view is looked up into a non-null property, so both layout variants must contain all
     * five ids or construction throws.
     */
    open inner class SortFiltersSectionViewHolder(itemView: View)
        : BaseViewHolder(itemView) {

        val horizontalScrollView: CustomHorizontalScrollView = itemView.findViewById(R.id.horizontal_scroll_view)
        val contentLayout: View = itemView.findViewById(R.id.content_layout)
        val searchButton : CustomButtonWithImageView = itemView.findViewById(R.id.button_search)
        val bottomPanel: View = itemView.findViewById(R.id.bottom_panel)
        val filterCategoriesContainer: ViewGroup = itemView.findViewById(R.id.filter_categories_container)

        init {
            contentLayout.applyBasicStyle(style)
            // Posting runs addCategories after construction is complete, so a subclass override
            // sees its own properties initialized, which a direct call from this init block would
            // not guarantee.
            itemView.post {
                addCategories(buttonStyle)
            }

            // Remembers the scroll position so it can be restored later
            horizontalScrollView.setOnCustomScrollChangeListener(object : CustomHorizontalScrollView.OnCustomScrollChangeListener {
                override fun onScrollChanged(scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
                    // Only X is kept; with no container, nothing is remembered and
                    // validateHorizontalScroll scrolls to 0.
                    horizontalScrollContainer?.scrolledX = scrollX
                }
            })
        }

        /**
         * The style parameter shadows the section's style, and each button gets it merged with its
         * own rule. Buttons are appended without clearing the container, so each call adds another
         * full set.
         */
        open fun addCategories(style: Style) {
            itemView.applyBackground(containerStyle)
            listOfCategories.forEach {
                addCategory(it, style.mergeWith(it))
            }
            // Selection is also synced here because the buttons arrive by post and may not exist
            // yet when bind's pre-draw callback runs.
            setSortFiltersSectionState()
        }

        /**
         * The button's tag holds the rule id, which check matches against and which is sent to the
         * listener as the category.
         */
        fun addCategory(entry: ContentRule, buttonStyle: Style) {
            (inflater.inflate(R.layout.view_button_filters, filterCategoriesContainer, false) as CustomButtonWithImageView).apply {
                tag = entry.id
                text = I18N.get(entry.text)
                // Replaces the [category_name] token case-sensitively with the localized category
                // name.
                contentDescription =  I18N.get("LOBBY_PROMOTION_CATEGORY_NAME_PLACEHOLDER")
                        .replace("[category_name]", I18N.get(entry.text), false)
                applyButtonStyle(buttonStyle)
                setDescriptionToButton(this)
                setOnClickListener { onCategoryClicked(it as CustomButtonWithImageView) }

            }.let {
                // Buttons are added in list order.
                filterCategoriesContainer.addView(it)
            }
        }

        /**
         * Ignoring taps on the selected button means the listener fires only when the selection
         * changes.
         */
        open fun onCategoryClicked(button: CustomButtonWithImageView) {
            if (button.isSelectedToggle) return

            onCategoryCheckedChange(button)
        }

        open fun onCategoryCheckedChange(button: CustomButtonWithImageView?) {
            // Returns early when the button or its tag is null, so nothing is selected or
            // reported.
            val category = button?.tag as String? ?: return

            // The UI is updated before the listener runs, so the new choice already shows when it
            // is notified.
            check(category)
            categoryClickListener?.onCategorySelected(category)
        }

        /**
         * Keeps at most one button selected: it deselects every child with a different tag, then
         * selects the first child whose tag equals tag. A tag that matches no child leaves all
         * buttons unselected. The first pass uses a hard cast, so such children must be
         * CustomButtonWithImageView.
         */
        fun check(tag: Any?) {
            // Uncheck all
            filterCategoriesContainer.children.filter { it.tag != tag }
                    .forEach {
                        (it as CustomButtonWithImageView).apply {
                            // Only buttons that were selected are changed, and their description
                            // is rebuilt.
                            if (isSelectedToggle) {
                                isSelectedToggle = false
                                isPressed = false
                                setDescriptionToButton(this)
                            }
                        }
                    }

            // Check one by tag
            filterCategoriesContainer.children.firstOrNull { it.tag == tag}?.let{
                (it as? CustomButtonWithImageView)?.apply {
                    // An already selected button is left alone, so repeated syncs don't replay the
                    // pressed flash.
                    if(!isSelectedToggle) {
                        isSelectedToggle = true
                        //make button pressed state look like real "Pressed" with "clicked" drawable
                        isPressed = true
                        //return pressed state to normal, selected, state - after 500 milliseconds
                        postDelayed({ isPressed = false }, 500)

                        setDescriptionToButton(this)
                    }
                }
            }
        }

        /**
         * Appends the localized selected or unselected suffix to the button text, so it must be
         * called after every isSelectedToggle change.
         */
        fun setDescriptionToButton(view: CustomButtonWithImageView) {
            if (view.isSelectedToggle) {
                view.contentDescription =
                        "${view.text} ${I18N.get("LOBBY_POPUP_FILTRATION_SELECTED_DESCRIPTION")}"
            } else {
                view.contentDescription =
                        "${view.text} ${I18N.get("LOBBY_POPUP_FILTRATION_UNSELECTED_DESCRIPTION")}"
            }
        }

        /**
         * doOnPreDraw fires once per bind and reapplies the middle layer's selection before the
         * next frame.
         */
        override fun bind(position: Int) {
            searchButton.visibility = View.GONE
            bottomPanel.visibility = View.GONE
            filterCategoriesContainer.doOnPreDraw {
                setSortFiltersSectionState()
            }
        }

        /**
         * The middle layer's selected category decides the selection; the method is open so
         * subclasses can add steps.
         */
        open fun setSortFiltersSectionState() {
            check(middleLayer.promotions.getCategorySelected())
            validateHorizontalScroll()
        }

        fun validateHorizontalScroll() {
            // Posted so scrollTo runs after the buttons are laid out; HorizontalScrollView clamps
            // scrollTo to the child's width, so scrolling earlier could stop short.
            horizontalScrollView.post {
                horizontalScrollView.scrollTo(horizontalScrollContainer?.scrolledX
                        ?: 0, 0)
            }
        }
    }

}
