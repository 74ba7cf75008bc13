/*
 * Shows a popup with the user's balances for the current balance scope: a header amount, a list,
 * two configurable buttons and a footer. The presenter is built in onAttach from a model wrapping
 * the injected middle layer, the navigator and the lifecycle scope. It is started on each resume
 * and stopped on each pause, and pushes data back through showUserBalance and showKingdomRiseView.
 * Every view's style comes from the pop-up style of the current scope's balances config, looked up
 * by content keys. On start the window is placed under the anchor on tablets and sized to the
 * screen on phones.
 */
package com.bralevo.unified.dialogs.balancepopup

import android.content.Context
import android.graphics.Color
import android.graphics.Point
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bralevo.middle.MiddleLayer
import com.bralevo.middle.model.config.lobby.style.Style
import com.bralevo.unified.R
import com.bralevo.unified.commons.AndroidUtils
import com.bralevo.unified.commons.balancescope.BalanceScopeHelper
import com.bralevo.unified.commons.localization.I18N
import com.bralevo.unified.commons.menu.ActionType
import com.bralevo.unified.commons.model.Balance
import com.bralevo.unified.commons.model.UserState
import com.bralevo.unified.commons.webkit.ExternalPageParams
import com.bralevo.unified.externalpage.ExternalPageContract
import com.bralevo.unified.utils.extentions.applyBasicStyle
import com.bralevo.unified.utils.extentions.applyButtonStyle
import com.bralevo.unified.utils.extentions.applyStyle

import dagger.android.support.DaggerDialogFragment

import javax.inject.Inject

class BalancePopupDialog : DaggerDialogFragment(), BalancePopupContract.View {
    private lateinit var presenter: BalancePopupContract.Presenter
    private lateinit var recycler: RecyclerView
    private lateinit var btnBalances: AppCompatButton
    private lateinit var btnBonuses: AppCompatButton
    private lateinit var headerBackground: View
    private lateinit var headerLabel: TextView
    private lateinit var headerIcon: ImageView
    private lateinit var headerAmount: TextView
    private lateinit var footer: LinearLayout

    private lateinit var adapter: BalancesAdapter

    @Inject
    lateinit var middle: MiddleLayer
    /**
     * Only the tablet layout reads this; when null, the location and size offsets stay zero, so
     * the popup sits near the window's top-left corner.
     */
    var anchor: View? = null

    var depositClickListener: View.OnClickListener = View.OnClickListener { }

    /**
     * Handed to the presenter so it can open pages without touching the activity itself; each call
     * needs the fragment to be attached, because requireActivity is used.
     */
    private val navigator = object : BalancePopupContract.Navigator {
        override fun openUrlInWebView(url: String, noHeader: Boolean) {
            AndroidUtils.openUrlInWebView(requireActivity(), url, noHeader, true, simpleStatistics = middle.statistics)
        }
    }

    companion object {
        const val TAG = "BalancePopupDialog"

        fun newInstance(): BalancePopupDialog {
            return BalancePopupDialog()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Must follow super.onAttach, since DaggerDialogFragment injects middle there and the
        // model is built from it.
        presenter = BalancePopupPresenter(this, BalancePopupModel(middle), navigator, lifecycleScope)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.balance_popup, container, false)
    }

    override fun onPause() {
        super.onPause()
        // Paired with onResume, so the presenter only pushes updates while the popup is visible
        // and starts fresh each time it comes back.
        presenter.onViewDestroyed()
    }

    override fun onResume() {
        super.onResume()
        presenter.onViewCreated()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        recycler = view.findViewById(R.id.rv_balances)
        btnBalances = view.findViewById(R.id.btn_balances)
        btnBonuses = view.findViewById(R.id.btn_bonuses)
        headerBackground = view.findViewById(R.id.header_balance_background)
        headerLabel = view.findViewById(R.id.header_label)
        headerIcon = view.findViewById(R.id.header_icon)
        headerAmount = view.findViewById(R.id.header_amount)
        footer = view.findViewById(R.id.footer_layout)
        adapter = BalancesAdapter()
        // Clicks on the kingdom rise row are forwarded to the presenter, which decides where to
        // navigate.
        adapter.onKriseListener = View.OnClickListener { presenter.navigateToKRiseShop() }
        recycler.adapter = adapter
        recycler.layoutManager = LinearLayoutManager(recycler.context)

        // Config and style may be null when the current scope has no balances entry; the null
        // style is passed on to the adapter and every apply call as is.
        val config = middle.repository.configs.balancesConfigs.balances?.get(BalanceScopeHelper.currentBalanceScope)
        val style = config?.popUpStyle
        adapter.style = style

        // Tablets and phones use different content keys for the root view's style, matching the
        // two window layouts chosen in adjustDialog.
        val popupStyleId = if (AndroidUtils.isTablet(requireContext())) "view:popup_tablet" else "view:popup"
        val viewStyle = style?.getContentStyle(popupStyleId)
        view.applyBasicStyle(viewStyle)

        val headerStyle = style?.getContentStyle("view:header")
        headerBackground.applyBasicStyle(headerStyle)

        headerIcon.applyStyle(style?.getContentStyle("imageview:header_icon"))
        headerLabel.applyStyle(style?.getContentStyle("label:header_title"))
        headerAmount.applyStyle(style?.getContentStyle("label:header_amount"))

        // The same style objects are kept for the click handlers below, so each button's action
        // comes from the style it was drawn with.
        val balanceStyle = style?.getContentStyle("button:balances")
        val bonusesStyle = style?.getContentStyle("button:bonuses")
        btnBalances.applyButtonStyle(balanceStyle, true)
        btnBonuses.applyButtonStyle(bonusesStyle, true)

        btnBonuses.setOnClickListener {
            handleButtonClick(bonusesStyle)
        }
        btnBalances.setOnClickListener {
            handleButtonClick(balanceStyle)
        }
    }

    /**
     * Acts only when the style carries an OpenUrl action with a non-null url. The page opens only
     * if the host activity implements ExternalPageContract.Navigator, titled with the localised
     * button text. The popup is dismissed whenever a url exists, even if nothing was opened.
     */
    private fun handleButtonClick(style: Style?) {
        val action = style?.action
        if (action != null && action.actionType == ActionType.OpenUrl) {
            action.url?.let { url ->
                val activity = requireActivity()
                (if (activity is ExternalPageContract.Navigator) activity else null)?.openUrl(
                    ExternalPageParams(
                        url = url,
                        title = I18N.get(style!!.text),
                        isUsePostMessageWrapper = action.isUsePostMessageWrapper
                    ),
                    false
                )
                dismiss()
            }
        }
    }

    override fun onStart() {
        super.onStart()
        adjustDialog()
    }

    fun showDialog(fragmentManager: FragmentManager) {
        show(fragmentManager, TAG)
    }

    override fun showUserBalance(userState: UserState) {
        val scope = BalanceScopeHelper.currentBalanceScope
        // The formatted header amount and the list both use the scope read at call time, which can
        // differ from the one used for styling in onViewCreated.
        headerAmount.text = userState.getFormattedPopUpBalance(scope)
        val balancesConfig = middle.repository.configs.balancesConfigs.balances?.get(scope)
        adapter.setData(
            userState.splitBalances,
            balancesConfig?.expandedBalance?.orderedContent ?: emptyList()
        )
        // New rows can push the list past the footer, so bounds are checked after every data
        // change.
        checkBounds()
    }

    override fun showKingdomRiseView(balance: Balance) {
        adapter.addKRiseBalance(balance)
        checkBounds()
    }

    override fun dismissView() {
        presenter.onViewDestroyed()
        dismiss()
    }

    // Shrinks the list so that it does not overlap the footer.
    private fun checkBounds() {
        // Example: footer top 900, list bottom 1000 and header bottom 200 give a list height of
        // 700, filling exactly the gap between header and footer.
        val bottom = footer.top
        if (recycler.bottom > bottom) {
            val layoutParams = recycler.layoutParams
            layoutParams.height = bottom - headerBackground.bottom
            recycler.layoutParams = layoutParams
        }
    }

    private fun adjustDialog() {
        val window: Window? = dialog?.window
        // The dialog or its window may not exist yet; in that case the window is left untouched.
        when (window) {
            null -> return
            else -> {
                if (AndroidUtils.isTablet(requireContext())) {
                    adjustForTablet(window)
                } else {
                    adjustForPhone(window)
                }
            }
        }
    }

    private fun adjustForPhone(window: Window) {
        val size = Point()

        val display = window.windowManager.defaultDisplay
        display.getSize(size)

        window.setGravity((if (AndroidUtils.isTablet(requireContext())) Gravity.CENTER else Gravity.BOTTOM) or Gravity.CENTER_HORIZONTAL)
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // In portrait the popup spans the full width. In landscape it is as wide as the screen
        // height: on a 1920 by 1080 screen it becomes 1080 wide.
        window.setLayout(
            if (size.x < size.y) ViewGroup.LayoutParams.MATCH_PARENT else size.y,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
    }

    // Places the popup right below the anchor, aligned to its right edge.
    private fun adjustForTablet(window: Window) {
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Falls back to WRAP_CONTENT when detached, which would also make the x calculation below
        // use a negative constant.
        val width =
            context?.resources?.getDimensionPixelSize(R.dimen.phone_360dp_w) ?: ViewGroup.LayoutParams.WRAP_CONTENT
        window.apply {
            setGravity(Gravity.TOP or Gravity.START)
            clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            setLayout(
                width,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            val location = IntArray(2) { 0 }
            anchor?.getLocationInWindow(location)
            val anchorHeight = anchor?.height ?: 0
            val anchorWidth = anchor?.width ?: 0
            val layoutParams = attributes
            // With TOP or START gravity, x and y are offsets from the window's top-left corner.
            // Example: anchor at x 1000, width 48, popup width 720 and 16 dp equal to 32 px give x
            // = 1000 - 720 + 48 + 32 = 360. The popup's right edge then lands at 1080, 16 dp past
            // the anchor's right edge.
            layoutParams.x = location[0] - width + anchorWidth + AndroidUtils.dpToPixels(requireContext(), 16)
            // Example: anchor at y 100 with height 48 puts the popup's top at 148.
            layoutParams.y = location[1] + anchorHeight

            attributes = layoutParams
        }
    }
}
