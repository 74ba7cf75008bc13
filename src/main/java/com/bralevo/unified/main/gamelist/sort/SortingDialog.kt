/*
 * Shows the sort-order dialog and sizes and places its window. The dialog holds one checkable row
 * per sort order and a button that applies the choice. `getInstance` sets the callbacks.
 * `onViewCreated` wires the apply button and starts the presenter, which calls back into
 * `showSorting`, `updateSorting` and `disableExit` through the view contract. Each `onStart` runs
 * `adjustDialog` to size and place the window: tablets are placed from `sortButtonPosition` and
 * the anchor view, and phones get a bottom sheet. Only `initiativeScreenName` is written to the
 * saved-state bundle; `doOnApply`, `anchor` and `sortButtonPosition` are plain fields.
 */
package com.bralevo.unified.main.gamelist.sort

import android.app.Activity
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.Point
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityNodeInfo
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.core.view.ViewCompat
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import com.bralevo.middle.analytics.statistics.Statistics
import com.bralevo.middle.model.config.lobby.style.Style
import com.bralevo.unified.LobbyApplication
import com.bralevo.unified.R
import com.bralevo.unified.commons.AndroidUtils
import com.bralevo.unified.commons.localization.I18N
import com.bralevo.unified.utils.extentions.applyBasicStyle
import com.bralevo.unified.utils.extentions.applyButtonStyle
import com.bralevo.unified.utils.extentions.applyStyle

class SortingDialog : DialogFragment(), OrderDialogContract.View {
    companion object {
        /**
         * Bundle key under which `initiativeScreenName` is saved and restored across recreation.
         */
        const val SCREEN_NAME_KEY = "screen_name_key"

        /**
         * Builds the dialog by assigning fields on the new instance rather than through fragment
         * arguments. `anchor` is a function, so the anchor view is looked up each time the window
         * is positioned, not when the dialog is built.
         */
        fun getInstance(
            anchor: () -> View? = { null },
            doOnApply: () -> Unit,
            sortButtonPosition: SortButtonPosition = SortButtonPosition.UNKNOWN,
            initiativeScreenName: String
        ): SortingDialog = SortingDialog().apply {
            this.doOnApply = doOnApply
            this.anchor = anchor
            this.sortButtonPosition = sortButtonPosition
            this.initiativeScreenName = initiativeScreenName
        }
    }

    var doOnApply: () -> Unit = {}
    /**
     * Resolved on first use from the application's middle layer, so it needs an attached activity
     * whose application is a `LobbyApplication`.
     */
    private val statistics: Statistics by lazy { (activity?.application as LobbyApplication).middleLayer.statistics }
    private val styleKey = "alert_game_sorts:game_sorts_dialog"
    /**
     * Throws if the common styles hold no entry for `styleKey`, so that style must be configured
     * before the view is styled.
     */
    private val style: Style by lazy { ((activity?.application as LobbyApplication).middleLayer.repository.commonStyles)[styleKey]!! }
    /**
     * Created lazily and given `initiativeScreenName` at creation. The name must already be final
     * when the presenter is first touched, which happens in `onViewCreated`, after `onCreate` has
     * restored it.
     */
    private val presenter: OrderDialogContract.Presenter by lazy {
        SortingDialogPresenter(
            (activity?.application as LobbyApplication).middleLayer,
            this,
            lifecycleScope,
            initiativeScreenName
        )
    }
    private var initiativeScreenName = ""

    var sortButtonPosition = SortButtonPosition.UNKNOWN

    /**
     * With the default null anchor, the location lookups below leave the coordinates at (0, 0) and
     * the anchor size at 0.
     */
    var anchor: () -> View? = { null }

    /**
     * Needs the dialog to exist, which holds from `onStart` onward. Tablets get a fixed width and
     * no dim, placed by `sortButtonPosition`; other devices get a full-width or height-limited
     * sheet.
     */
    fun adjustDialog(sortButtonPosition: SortButtonPosition = SortButtonPosition.UNKNOWN) {
        dialog!!.window?.let { window ->
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            if (AndroidUtils.isTablet(requireContext())) {
                val width = context?.resources?.getDimension(R.dimen.sorting_dialog_width_tablet)?.toInt() ?: 0
                window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)
                window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
                when (sortButtonPosition) {
                    SortButtonPosition.BOTTOM -> {
                        window.setGravity(Gravity.START or Gravity.BOTTOM)
                        val location = IntArray(2)
                        anchor()?.getLocationInWindow(location)
                        val size = anchor()?.width ?: 0
                        val metrics = DisplayMetrics()
                        (anchor()?.context as Activity?)?.windowManager?.defaultDisplay?.getMetrics(metrics)
                        // Distance from the anchor's top to the screen bottom. With bottom
                        // gravity, `y` counts upward from the bottom edge, so the dialog's bottom
                        // sits `offset` pixels above the anchor.
                        val m = metrics.heightPixels - location[1]
                        val offset =
                            (context?.resources?.getDimension(R.dimen.sorting_dialog_bottom_offset)?.toInt() ?: 0)
                        window.attributes = window.attributes.apply {
                            // Centers the dialog horizontally over the anchor. For example, an
                            // anchor at x=300 with width 100 and a dialog 400 wide gives x = 300 -
                            // 150 = 150, so the dialog spans 150 to 550 and its center, 350, is
                            // the anchor's center.
                            x = location[0] - (width - size) / 2
                            y = m + offset
                        }
                    }
                    SortButtonPosition.TOP_CONTAINER -> {
                        val decorView = window.decorView
                        // Hidden until placement is done, so the dialog does not appear first at
                        // the top-end corner and then move.
                        decorView?.visibility = View.INVISIBLE
                        window.setGravity(Gravity.END or Gravity.TOP)
                        // Once laid out, place the dialog beside the anchor, or center it if the anchor has no position
                        decorView?.let {
                            // If the decor view is already laid out, its height is known and
                            // placement can be posted at once; otherwise it waits for the first
                            // layout pass.
                            if (ViewCompat.isLaidOut(it) && !it.isLayoutRequested) {
                                it.postDelayed({
                                    val location = IntArray(2)
                                    anchor()?.getLocationInWindow(location)
                                    // An anchor at (0, 0), including the null-anchor case, counts
                                    // as having no position, so the dialog falls back to the
                                    // center.
                                    if (location[0] == 0 && location[1] == 0) {
                                        window.setGravity(Gravity.CENTER)
                                    } else {
                                        val size = anchor()?.height ?: 0
                                        val metrics = DisplayMetrics()
                                        (anchor()?.context as Activity?)?.windowManager?.defaultDisplay?.getMetrics(
                                            metrics
                                        )
                                        val offset = context?.resources?.getDimension(
                                            R.dimen.sorting_dialog_bottom_offset
                                        )?.toInt() ?: 0
                                        window.attributes = window.attributes.apply {
                                            // With end gravity, `x` counts from the right edge, so
                                            // the dialog's right edge lands `offset` pixels left
                                            // of the anchor's left edge. For example, width 2000,
                                            // anchor x 1500 and offset 16 give x = 516, so the
                                            // right edge is at 1484.
                                            x = (metrics.widthPixels - location[0] + offset)
                                            // Aligns the dialog's vertical center with the
                                            // anchor's: anchor center (`location[1] + size / 2`)
                                            // minus half the dialog's height.
                                            y = (size / 2 + location[1] - it.height / 2)
                                        }
                                    }
                                    // Shown again only after the attributes are set, on both the
                                    // centered and the anchored paths.
                                    it.visibility = View.VISIBLE
                                }, 200)
                            } else {
                                it.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                                    override fun onLayoutChange(
                                        v: View?,
                                        left: Int,
                                        top: Int,
                                        right: Int,
                                        bottom: Int,
                                        oldLeft: Int,
                                        oldTop: Int,
                                        oldRight: Int,
                                        oldBottom: Int
                                    ) {
                                        // Removed on the first call, so the placement runs only
                                        // once and later layout changes do not move the dialog
                                        // again.
                                        it.removeOnLayoutChangeListener(this)
                                        v?.postDelayed({
                                            val location = IntArray(2)
                                            anchor()?.getLocationInWindow(location)
                                            if (location[0] == 0 && location[1] == 0) {
                                                window.setGravity(Gravity.CENTER)
                                            } else {
                                                val size = anchor()?.height ?: 0
                                                val metrics = DisplayMetrics()
                                                (anchor()?.context as Activity?)?.windowManager?.defaultDisplay?.getMetrics(
                                                    metrics
                                                )
                                                val offset = context?.resources?.getDimension(
                                                    R.dimen.sorting_dialog_bottom_offset
                                                )?.toInt() ?: 0
                                                window.attributes = window.attributes.apply {
                                                    x = (metrics.widthPixels - location[0] + offset)
                                                    y = (size / 2 + location[1] - it.height / 2)
                                                }
                                            }
                                            it.visibility = View.VISIBLE
                                        }, 200)
                                    }
                                })
                            }
                        }

                    }
                    SortButtonPosition.UNKNOWN ->
                        window.setGravity(Gravity.CENTER)
                }
            } else {
                // Phone branch. The tablet check inside `setGravity` is false here, so the gravity
                // resolves to bottom center.
                val point = Point()
                window.windowManager.defaultDisplay.getSize(point)
                window.setGravity(Gravity.CENTER_HORIZONTAL or if (AndroidUtils.isTablet(requireContext())) {
                    Gravity.CENTER_VERTICAL
                } else {
                    Gravity.BOTTOM
                })
                // Portrait screens use the full width. In landscape the width equals the screen
                // height, for example 1080 px on a 2340×1080 display.
                val w = if (point.x < point.y) {
                    ViewGroup.LayoutParams.MATCH_PARENT
                } else point.y

                window.setLayout(
                    w,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
            }
        }
    }

    /**
     * Turns the apply button on or off at the presenter's request; does nothing while no view
     * exists.
     */
    override fun disableExit(disable: Boolean) {
        view?.findViewById<AppCompatButton>(R.id.button_apply)?.apply { isEnabled = !disable }
    }

    /**
     * Finds the display text of a sort order by id in the sorting rules. It falls back to the id
     * itself when the rules are missing or have no match; the result is then used as an I18N key.
     */
    private fun getOrderName(id: String): String {
        return (activity?.application as LobbyApplication).middleLayer.repository.filtersConfig.sortingRules
            ?.orderedContent
            ?.find { it.id == id }
            ?.text ?: id
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Restores the screen name before the lazy presenter is created, so a recreated dialog
        // hands the presenter the saved name rather than an empty string.
        savedInstanceState?.let {
            initiativeScreenName = it.getString(SCREEN_NAME_KEY) ?: initiativeScreenName
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.dialog_sort, container, false)
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Passes whether the activity is changing configurations, so the presenter receives that
        // flag along with the dismissal.
        presenter.onDismiss(activity?.isChangingConfigurations ?: false)
    }

    override fun onResume() {
        super.onResume()
        statistics.onScreenOpened("sort")
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString(SCREEN_NAME_KEY, initiativeScreenName)
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, so the window is sized and placed again after the dialog returns to
        // the foreground.
        adjustDialog(sortButtonPosition)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<AppCompatButton>(R.id.button_apply).setOnClickListener {
            // The presenter handles the apply first, then the caller's callback runs, then the
            // dialog closes. Dismissing with allowed state loss does not throw if the state has
            // already been saved.
            presenter.onApply()
            doOnApply()
            dismissAllowingStateLoss()
        }
        presenter.onViewCreated()
        val contentStyle = style.getContentStyle(
            if (AndroidUtils.isTablet(requireContext()))
                "view:alert_content_tablet"
            else
                "view:alert_content"
        )
        view.findViewById<View>(R.id.background).applyBasicStyle(contentStyle)
        view.findViewById<View>(R.id.label)?.applyButtonStyle(style.getContentStyle("label:alert_title"))
        view.findViewById<View>(R.id.button_apply)?.applyButtonStyle(style.getContentStyle("button:alert_positive_button"))
    }

    /**
     * Moves accessibility focus to the row and sends a selection event, so a screen reader reports
     * the newly selected row.
     */
    private fun requestTalkBack(view: View) {
        view.performAccessibilityAction(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS, null)
        view.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_SELECTED)
    }

    /**
     * Rebuilds every row from scratch in the map's iteration order. Each row's tag holds its order
     * id, which `updateSorting` later reads to match rows to states.
     */
    override fun showSorting(sortState: Map<String, Boolean>) {
        view?.findViewById<LinearLayout>(R.id.container_sorting)?.removeAllViews()
        val parent = view?.findViewById<LinearLayout>(R.id.container_sorting)
        sortState.forEach { entry ->
            LayoutInflater.from(activity).inflate(R.layout.view_order_item, parent, false).apply {
                findViewById<TextView>(R.id.name)?.applyStyle(style.getContentStyle("label:checkbox_text"), 1.0f)
                findViewById<View>(R.id.selection)?.applyButtonStyle(style.getContentStyle("button:checkbox"))
                findViewById<View>(R.id.divider).applyBasicStyle(style.getContentStyle("separator:separator_view"))
                findViewById<TextView>(R.id.name).text = I18N.get(getOrderName(entry.key))
                findViewById<ImageView>(R.id.selection).visibility =
                    if (entry.value) View.VISIBLE else View.INVISIBLE
                setTag(entry.key)
                // Runs after the name text is set, because the description is built from that
                // text.
                updateContentDescription(this, entry.value)
                view?.findViewById<LinearLayout>(R.id.container_sorting)?.addView(this)
                findViewById<ImageView>(R.id.selection).setOnClickListener {
                    presenter.onSortingStateChanged(entry.key)
                }

                // A click anywhere on the row is forwarded to the checkmark view, so both go
                // through the same presenter call.
                setOnClickListener {
                    findViewById<ImageView>(R.id.selection).performClick()
                }
            }
        }
        // Hides the divider under the last row. With an empty map the index is -1, `getChildAt`
        // returns null and nothing changes.
        parent?.getChildAt(sortState.keys.size - 1)?.findViewById<View>(R.id.divider)?.visibility = View.GONE
    }

    /**
     * Joins the row's visible name with a localized selected or unselected phrase, so the spoken
     * label tracks the checkmark.
     */
    private fun updateContentDescription(view: View, isSelected: Boolean) {
        val name = view.findViewById<TextView>(R.id.name).text.toString()
        view.contentDescription = if (isSelected)
            name + " " + I18N.get("LOBBY_POPUP_FILTRATION_SELECTED_DESCRIPTION")
        else
            name + " " + I18N.get("LOBBY_POPUP_FILTRATION_UNSELECTED_DESCRIPTION")
    }

    /**
     * Updates the existing rows in place instead of rebuilding them. A row whose tag is not a
     * string, or whose id is missing from the map, is shown as unselected.
     */
    override fun updateSorting(sortState: Map<String, Boolean>) {
        val container = view?.findViewById<LinearLayout>(R.id.container_sorting)
        container?.let { parent ->
            for (i in 0 until parent.childCount) {
                val child = parent.getChildAt(i)
                val isSelected = sortState[child.tag as? String] == true
                child.findViewById<View>(R.id.selection).visibility = (if (isSelected) View.VISIBLE else View.INVISIBLE)
                updateContentDescription(child, isSelected)
                // Accessibility focus is requested for each selected row in child order.
                if (isSelected) {
                    requestTalkBack(child)
                }
            }
        }
    }
}
