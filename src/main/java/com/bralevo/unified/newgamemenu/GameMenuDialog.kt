/*
 * Shows a game menu as a full-screen-styled dialog that holds two grids of menu items, a top row
 * and a middle block. onCreate builds a GameMenuPresenter from the target fragment and the
 * application's middle layer, and the fragment's start and stop are passed on to it. Each time the
 * layout is inflated, the adapters and grid layout managers are wired first and then
 * presenter.onViewCreated is called. The presenter then fills the dialog through the
 * GameMenuContract.View methods: items, styles, footer and adjustAppearance. Rows read badge
 * counts and toggle states from itemStateProvider, and clicks go back to the presenter.
 */
package com.bralevo.unified.newgamemenu

import android.content.Context
import android.content.res.Configuration
import android.graphics.Rect
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bralevo.middle.features.toastermessage.DialogsBehaviorUtil
import com.bralevo.middle.leaderboard.ILeaderboardHelper
import com.bralevo.middle.model.config.lobby.style.Style
import com.bralevo.middle.model.menu.MenuItemWrapperStyle
import com.bralevo.unified.LobbyApplication
import com.bralevo.unified.R
import com.bralevo.unified.commons.AndroidUtils
import com.bralevo.unified.commons.localization.I18N
import com.bralevo.unified.commons.menu.ActionType
import com.bralevo.unified.commons.menu.GameMenuCommunicator
import com.bralevo.unified.footer.FooterBarLayout
import com.bralevo.unified.utils.extentions.applyButtonFontStyle
import com.bralevo.unified.utils.extentions.applyStyle
import com.bralevo.unified.utils.extentions.setBgImage
import kotlin.properties.Delegates

class GameMenuDialog : DialogFragment(), GameMenuContract.View {
    /**
     * Assigned only when the target fragment is a GameMenuCommunicator and the application is a
     * LobbyApplication, which show() provides for the first; onStart, onStop and inflateView all
     * need it.
     */
    private lateinit var presenter: GameMenuPresenter

    /**
     * Both adapters live as long as the fragment, so their items stay across the re-inflation done
     * in onConfigurationChanged.
     */
    private val middleMenuAdapter: MenuAdapter = MenuAdapter()
    private val topMenuAdapter: MenuAdapter = MenuAdapter()

    private var noticeLabelStyle: Style? = null
    private var noticeLabelBackgroundStyle: Style? = null
    /**
     * Needed by onBindViewHolder for badge counts and toggle states, so it must be set before any
     * row with such an action type is bound.
     */
    lateinit var itemStateProvider: GameMenuContract.ItemsStateProvider

    private lateinit var layoutManagerTop: GridLayoutManager
    private lateinit var layoutManagerMiddle: GridLayoutManager

    override fun setMenuItemsStateProvider(provider: GameMenuContract.ItemsStateProvider) {
        this.itemStateProvider = provider
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.FullScreenDialog)
        val application = activity?.application
        // The target fragment is the one passed to show(); it serves both as the communicator for
        // the model and as the source of menu actions.
        targetFragment.apply {
            if (this is GameMenuCommunicator && application is LobbyApplication) {
                val model = GameMenuModel(application.middleLayer, this)
                presenter = GameMenuPresenter(this@GameMenuDialog, model, lifecycleScope)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.game_menu_container, container, false)
    }

    override fun onStart() {
        super.onStart()
        presenter.onStart()
    }

    override fun onStop() {
        super.onStop()
        presenter.onStop()
    }

    override fun onResume() {
        super.onResume()
        // Tablets get a fixed dialog width from a dimension and phones span the full width. The
        // height wraps the content, the dialog is anchored top-center with the background dimmed
        // at 0.5, and a touch outside cancels it.
        dialog!!.apply {
            val sizeX = if (AndroidUtils.isTablet(requireContext()))
                resources.getDimensionPixelSize(R.dimen.phone_603dp_h)
            else ViewGroup.LayoutParams.MATCH_PARENT
            window?.apply {
                setLayout(sizeX, ViewGroup.LayoutParams.WRAP_CONTENT)
                setGravity(Gravity.TOP or Gravity.CENTER_HORIZONTAL)
                attributes = attributes.apply {
                    dimAmount = 0.5f
                    addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
                }
            }
            setCanceledOnTouchOutside(true)
        }
    }

    /**
     * Rebuilds the menu inside root. Old children are removed first so a second inflate does not
     * stack layouts. New layout managers start at span count 1 until adjustAppearance runs, while
     * the existing adapters keep their items.
     */
    private fun inflateView(root: ViewGroup) {
        root.removeAllViews()
        layoutInflater.inflate(R.layout.game_menu_new, root, true)
        // The view lookups here go through the fragment's root view and find the views that were
        // just inflated into root.
        view?.findViewById<RecyclerView?>(R.id.menuTopRecyclerView)?.adapter = topMenuAdapter
        view?.findViewById<RecyclerView?>(R.id.menuMiddleRecyclerView)?.adapter = middleMenuAdapter
        layoutManagerTop = GridLayoutManager(activity, 1)
        layoutManagerMiddle = GridLayoutManager(activity, 1)
        view?.findViewById<RecyclerView?>(R.id.menuTopRecyclerView)?.layoutManager = layoutManagerTop
        view?.findViewById<RecyclerView?>(R.id.menuMiddleRecyclerView)?.layoutManager = layoutManagerMiddle
        view?.findViewById<RecyclerView?>(R.id.menuMiddleRecyclerView)?.addItemDecoration(SpacesItemDecoration())
        // Only landscape gives the top grid a fresh spacing decoration here; portrait spacing is
        // handled in adjustAppearance through the shared decoration.
        if (AndroidUtils.isLandscape(requireContext())) {
            view?.findViewById<RecyclerView?>(R.id.menuTopRecyclerView)?.addItemDecoration(SpacesItemDecorationTop())
        }
        // Called after the adapters and layout managers exist, because the presenter's callbacks
        // write into them.
        presenter.onViewCreated()
        view?.findViewById<View?>(R.id.menu_bottom_section)?.setOnClickListener { dismiss() }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        inflateView(view as ViewGroup)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // After a configuration change only the inner container is rebuilt, and adjustAppearance
        // then recomputes spans for the new orientation.
        view?.let { inflateView(it.findViewById<View>(R.id.container) as ViewGroup) }
        adjustAppearance()
    }

    /**
     * Derives span counts from item counts and requires inflateView to have created the layout
     * managers. Null or 0 top items count as 1. In landscape the top span is capped at 7, and the
     * middle span is half the middle items but at least 6: 14 items give 7, 10 give 5 and become
     * 6. In portrait the top cap is 5 on phones and 7 on tablets. The middle span is the item
     * count divided by 4 on phones or 2 on tablets, at least 4, so 20 phone items give 5 and 12
     * give 3, raised to 4.
     */
    override fun adjustAppearance() {
        val count = topMenuAdapter.menuItems?.size?.let { res ->
            if (res == 0) 1 else res
        } ?: 1
        if (AndroidUtils.isLandscape(requireContext())) {
            layoutManagerTop.spanCount = if (count > 7) 7 else count
            val spanCount = (middleMenuAdapter.menuItems?.size ?: 2) / 2
            layoutManagerMiddle.spanCount = if (spanCount < 6) 6 else spanCount
            topMenuAdapter.menuItemWidth = resources.getDimensionPixelSize(R.dimen.phone_64dp_w)
        } else {
            val maxCount = if (AndroidUtils.isTablet(requireContext())) 7 else 5
            layoutManagerTop.spanCount = if (count > maxCount) maxCount else count
            val defRowsCount = if (AndroidUtils.isTablet(requireContext())) 2 else 4
            val middleCount = (middleMenuAdapter.menuItems?.size ?: defRowsCount) / defRowsCount
            layoutManagerMiddle.spanCount = if (middleCount < 4) 4 else middleCount
            val topRecyclerView = view?.findViewById<RecyclerView?>(R.id.menuTopRecyclerView)
            // The shared decoration is removed before it may be added again, so repeated calls
            // never stack the spacing.
            topRecyclerView?.removeItemDecoration(decoration)
            // Few top items are shown with fixed width and spacing instead of stretching
            if (count < 4) {
                topRecyclerView?.layoutParams?.width = ViewGroup.LayoutParams.WRAP_CONTENT
                topMenuAdapter.menuItemWidth = resources.getDimensionPixelSize(R.dimen.phone_64dp_w)
                topRecyclerView?.addItemDecoration(decoration)
            } else {
                topRecyclerView?.layoutParams?.width = ViewGroup.LayoutParams.MATCH_PARENT
                topMenuAdapter.menuItemWidth = ViewGroup.LayoutParams.MATCH_PARENT
            }
        }
    }

    override fun showTopMenu(topItems: List<MenuItemWrapperStyle>) {
        // Assigning the list triggers notifyDataSetChanged through the observable delegate.
        topMenuAdapter.menuItems = topItems
    }

    override fun showMiddleMenu(middleItems: List<MenuItemWrapperStyle>) {
        middleMenuAdapter.menuItems = middleItems
    }

    /**
     * Notice styles are only stored, because badge labels are styled per row in onBindViewHolder;
     * rows already bound keep their styling until they are rebound.
     */
    override fun applyMenuStyle(
        topMenuStyle: Style?, middleMenuStyle: Style?,
        noticeLabelStyle: Style?, noticeLabelBackgroundStyle: Style?
    ) {
        topMenuStyle?.let { style ->
            view?.let {
                it.findViewById<View>(R.id.menu_top_section).setBgImage(style)
                // Side images are only set when their URL is non-empty, so a missing URL leaves
                // the layout's default in place.
                if (!TextUtils.isEmpty(style.leftBottomBackgroundImage))
                    it.findViewById<View>(R.id.image_left).setBgImage(style.leftBottomBackgroundImage, null, null, false)
                if (!TextUtils.isEmpty(style.rightTopBackgroundImage))
                    it.findViewById<View>(R.id.image_right).setBgImage(style.rightTopBackgroundImage, null, null, false)
            }
        }
        middleMenuStyle?.let { style ->
            view?.findViewById<View?>(R.id.menu_middle_section)?.setBgImage(style)
        }
        this.noticeLabelStyle = noticeLabelStyle
        this.noticeLabelBackgroundStyle = noticeLabelBackgroundStyle
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Marks this dialog as showing in DialogsBehaviorUtil under its tag, and onDetach clears
        // the mark. The tag must be non-null, which show() ensures by passing TAG.
        DialogsBehaviorUtil.setDialogStatus(true, parentFragmentManager, this.tag!!)
    }

    override fun onDetach() {
        super.onDetach()
        DialogsBehaviorUtil.setDialogStatus(false, parentFragmentManager, this.tag!!)
    }

    /**
     * With a null style nothing is added. Otherwise a new footer bar is appended to footer_holder
     * on each call, full width and horizontally centered.
     */
    override fun showFooter(footerStyle: Style?) {
        footerStyle?.let {
            val footerBar = FooterBarLayout(requireActivity())
            footerBar.setFooterStyle(it)
            val params = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply { gravity = Gravity.CENTER_HORIZONTAL }
            view?.findViewById<ViewGroup?>(R.id.footer_holder)?.addView(footerBar, params)
        }
    }

    inner class MenuAdapter : RecyclerView.Adapter<MenuAdapter.ViewHolder>() {
        /**
         * Any assignment, even of the same list, rebinds every row. The list starts empty, and
         * null counts as zero items.
         */
        var menuItems: List<MenuItemWrapperStyle>? by Delegates.observable<List<MenuItemWrapperStyle>?>(ArrayList()) { _, _, _ ->
            notifyDataSetChanged()
        }
        /**
         * Applied to each row's holder width during binding; changing it does not rebind rows by
         * itself.
         */
        var menuItemWidth: Int = ViewGroup.LayoutParams.MATCH_PARENT

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            // The item id serves as the row's accessibility description.
            holder.itemView.contentDescription = menuItems?.get(position)?.id
            holder.menuItemHolder.layoutParams.width = menuItemWidth
            val style = menuItems?.get(position)
            val actionType = menuItems?.get(position)?.getActionType()
            holder.menuItemImage.setBgImage(style?.buttonImage, style?.buttonImage)
            holder.menuItemImageChecked.setBgImage(style?.buttonImageSelected, style?.buttonImageSelected)

            // The text view is hidden when the localized text for the item is empty; otherwise the
            // button font style is applied before the text is set.
            if (TextUtils.isEmpty(I18N[style?.text])) {
                holder.menuItemText.visibility = View.GONE
            } else {
                holder.menuItemText.applyButtonFontStyle(style)
                holder.menuItemText.visibility = View.VISIBLE
                holder.menuItemText.text = I18N[style?.text]
            }

            // Rows are recycled, so the badge style and background are applied again on every
            // bind.
            with(holder.bonusCountLabel) {
                applyStyle(noticeLabelStyle)
                setBgImage(noticeLabelBackgroundStyle?.imageUrl, null, null, false)
            }

            when (actionType) {
                ActionType.OpenUrl -> {
                    // A URL equal to the leaderboard discovery code shows the count of available
                    // leaderboards as a badge, and the badge is hidden when that count is 0. The
                    // page itself opens on click, through the presenter.
                    menuItems?.get(position)?.button?.action?.url?.let {
                        if (it == ILeaderboardHelper.discoveryCode) {
                            holder.bonusCountContainer.visibility = View.VISIBLE
                            holder.bonusCountLabel.text = itemStateProvider.leaderboardsAvailable.size.toString()
                            if (itemStateProvider.leaderboardsAvailable.isEmpty()) {
                                holder.bonusCountContainer.visibility = View.GONE
                            }
                        } else {
                            holder.bonusCountContainer.visibility = View.GONE
                        }
                    }
                }
                // The badge shows the free spin count and is hidden when the count is 0; the
                // GoldenChip branch does the same with the golden chip count.
                ActionType.FreeSpinBonus -> {
                    holder.bonusCountContainer.visibility = View.VISIBLE
                    holder.bonusCountLabel.text = itemStateProvider.freeSpinsCount.toString()
                    if (itemStateProvider.freeSpinsCount == 0) {
                        holder.bonusCountContainer.visibility = View.GONE
                    }
                }
                ActionType.GoldenChip -> {
                    holder.bonusCountContainer.visibility = View.VISIBLE
                    holder.bonusCountLabel.text = itemStateProvider.goldenChipsCount.toString()
                    if (itemStateProvider.goldenChipsCount == 0) {
                        holder.bonusCountContainer.visibility = View.GONE
                    }
                }
                // The argument is true when the plain image should show. Sound on and server time
                // on show the plain image, while left-hand mode shows the checked image because
                // the flag is negated.
                ActionType.Sounds -> setImageState(holder, itemStateProvider.isSoundEnabled)
                ActionType.LeftRightHand -> setImageState(holder, !itemStateProvider.isLeftHandMode)
                ActionType.ServerTime -> setImageState(holder, itemStateProvider.isServerTimeEnabled)
                else -> holder.bonusCountContainer.visibility = View.GONE
            }

            with(holder.menuItemHolder) {
                setOnClickListener {
                    // Toggle items flip their images at once, before the presenter handles the
                    // click, so the row reflects the new state without waiting for a rebind.
                    when (actionType) {
                        ActionType.Sounds, ActionType.LeftRightHand, ActionType.ServerTime -> switchItemView(holder)
                        else -> {
                        }
                    }
                    presenter.onMenuItemClicked(menuItems?.get(position))
                    // The item decides whether the menu closes. dismissAllowingStateLoss does not
                    // throw if the host's state has already been saved.
                    if (menuItems?.get(position)?.isHideMenuOnClick!!) dismissAllowingStateLoss()
                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            return ViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.menu_item_layout, parent, false)
            )
        }

        override fun getItemCount(): Int = menuItems?.size ?: 0

        inner class ViewHolder(layoutView: View) : androidx.recyclerview.widget.RecyclerView.ViewHolder(layoutView) {
            var bonusCountContainer: RelativeLayout = layoutView.findViewById(R.id.bonus_count_container)
            var bonusCountLabel: TextView = layoutView.findViewById(R.id.bonus_count)
            var menuItemText: TextView = layoutView.findViewById(R.id.menu_item_text)
            var menuItemImageChecked: ImageView = layoutView.findViewById(R.id.menu_item_image_checked)
            var menuItemImage: ImageView = layoutView.findViewById(R.id.menu_item_image)
            var menuItemHolder: View = layoutView.findViewById(R.id.menu_item_holder)
        }

        /**
         * Flips the row between the plain and checked images, judging the current state by whether
         * the plain image is visible.
         */
        private fun switchItemView(holder: ViewHolder) {
            if (holder.menuItemImage.visibility == View.VISIBLE) {
                holder.menuItemImage.visibility = View.GONE
                holder.menuItemImageChecked.visibility = View.VISIBLE
            } else {
                holder.menuItemImage.visibility = View.VISIBLE
                holder.menuItemImageChecked.visibility = View.GONE
            }
        }

        /**
         * Toggle rows never show a badge, so the badge container is hidden along with setting the
         * image state.
         */
        private fun setImageState(holder: ViewHolder, isDefault: Boolean) {
            holder.bonusCountContainer.visibility = View.GONE
            if (isDefault) {
                holder.menuItemImage.visibility = View.VISIBLE
                holder.menuItemImageChecked.visibility = View.GONE
            } else {
                holder.menuItemImage.visibility = View.GONE
                holder.menuItemImageChecked.visibility = View.VISIBLE
            }
        }
    }

    /**
     * A single shared instance, so adjustAppearance can remove it and add it back without
     * duplicating offsets on the top grid.
     */
    val decoration = SpacesItemDecorationTop()

    /**
     * The first item gets no left offset and every later item gets a small one, which spaces items
     * apart without indenting the row.
     */
    inner class SpacesItemDecorationTop : androidx.recyclerview.widget.RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: androidx.recyclerview.widget.RecyclerView,
            state: androidx.recyclerview.widget.RecyclerView.State
        ) {
            if (parent.getChildAdapterPosition(view) == 0) {
                outRect.left = 0
            } else {
                outRect.left = view.resources.getDimensionPixelSize(R.dimen.phone_2dp_h)
            }
        }
    }

    inner class SpacesItemDecoration : androidx.recyclerview.widget.RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: androidx.recyclerview.widget.RecyclerView,
            state: androidx.recyclerview.widget.RecyclerView.State
        ) {
            // Landscape and tablets use a uniform top offset for every middle item.
            if (AndroidUtils.isLandscape(view.context) || AndroidUtils.isTablet(requireContext()))
                outRect.top = view.resources.getDimensionPixelSize(R.dimen.phone_24dp_h)
            else {
                // On portrait phones the first row gets a smaller top offset than the following rows
                val childCountSmall = layoutManagerMiddle.spanCount
                val childPosition = parent.getChildLayoutPosition(view)
                // The first row is the positions from 0 to spanCount - 1. With span 4, positions 0
                // to 3 get the 32dp dimension and position 4 onward the 48dp one. The span is read
                // at layout time, so it follows adjustAppearance.
                if (childPosition in 0..childCountSmall - 1)
                    outRect.top = view.resources.getDimensionPixelSize(R.dimen.phone_32dp_h)
                else
                    outRect.top = view.resources.getDimensionPixelSize(R.dimen.phone_48dp_h)
            }
        }
    }

    companion object {
        /**
         * Used both to show the dialog and to find it in hide, and onAttach depends on it as the
         * fragment tag.
         */
        val TAG: String = GameMenuDialog::class.simpleName!!

        /**
         * The type bounds ensure onCreate finds a GameMenuCommunicator as its target, so the
         * presenter can be built. The target must be attached, since its fragment manager is
         * required.
         */
        fun <T> show(targetFragment: T) where T : Fragment, T : GameMenuCommunicator {
            val dialog : GameMenuDialog = GameMenuDialog().apply { setTargetFragment(targetFragment, 0) }
            dialog.show(targetFragment.fragmentManager!!, TAG)
        }

        /**
         * Does nothing when no dialog with TAG is present in the given manager.
         */
        fun hide(fm: FragmentManager) {
            (fm.findFragmentByTag(TAG) as? GameMenuDialog)?.dismissAllowingStateLoss()
        }
    }
}
