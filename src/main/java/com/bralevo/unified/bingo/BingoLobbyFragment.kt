/*
 * Runs the bingo lobby screen: a horizontal category list, a list of game tiles, and loading and
 * error states. onViewCreated finds the views and builds both adapters from styles found by string
 * keys in middle.getBingoStyle(). After that, the presenter drives the screen through the View
 * contract (showLoading, showBingoGamesInfo, onError). Each of these posts its UI work through
 * lifecycleScope.launch, so the work is tied to the fragment's lifecycle. The error path hides the
 * games list, shows the error view and empties both adapters.
 */
package com.bralevo.unified.bingo

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.core.view.OneShotPreDrawListener
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.AppBarLayout
import com.bralevo.middle.bingolobby.BingoGameDomain
import com.bralevo.middle.bingolobby.BingoTabModel
import com.bralevo.unified.R
import com.bralevo.unified.commons.menu.ActionType
import com.bralevo.unified.footer.FooterCoordinatorLayout
import com.bralevo.unified.footer.FooterItemDecoration
import com.bralevo.unified.header.HeaderFragment
import com.bralevo.unified.utils.extentions.applyBackground
import com.bralevo.unified.utils.extentions.applyBasicStyle
import com.bralevo.unified.view.LoadingView
import kotlinx.coroutines.launch

class BingoLobbyFragment : HeaderFragment<BingoLobbyContract.Presenter, BingoLobbyContract.Navigator>(),
    BingoLobbyContract.View {

    companion object {

        /**
         * Builder.createFragment supplies the instance, and the header options set here turn the
         * menu on and search off.
         */
        fun newInstance(): BingoLobbyFragment =
            Builder().withMenu().noSearch().build()
    }

    private var gamesList: RecyclerView? = null
    private var categoriesList: RecyclerView? = null
    private var loadingView: LoadingView? = null
    private var errorView: View? = null

    private var errorMessage: TextView? = null

    /**
     * Both adapters are created in onViewCreated. The games adapter stays null when no game tile
     * style is found.
     */
    private var bingoCategoriesAdapter: BingoCategoriesAdapter? = null
    private var bingoGamesAdapter: BingoGamesAdapter? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_bingo_lobby, container, false)
    }

    /**
     * Switches to the error state and then shows a long toast, all inside lifecycleScope.
     */
    override fun onError() {
        lifecycleScope.launch {
            setErrorVisibilityState(true)
            Toast.makeText(requireContext(), R.string.error_during_data_request, Toast.LENGTH_LONG).show()
        }
    }

    override fun createPresenter(savedInstanceState: Bundle?): BingoLobbyPresenter {
        return BingoLobbyPresenter(
            this,
            navigator,
            middle
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The enter transition waits until the view's first pre-draw, so it starts after the
        // layout has been measured. OneShotPreDrawListener removes itself after firing once.
        postponeEnterTransition()
        OneShotPreDrawListener.add(view) { startPostponedEnterTransition() }
        errorView = findViewById<View>(R.id.error_state)
        errorMessage = findViewById<TextView>(R.id.errorMessage)
        loadingView = findViewById<LoadingView>(R.id.loading)
        gamesList = findViewById<RecyclerView>(R.id.games_list)

        categoriesList = findViewById(
            R.id.categories_list
        )
        // The button style sits two levels deep, in the categories list style and then in its
        // element button. A missing level at any step passes null to the adapter.
        val contentStyle =
            middle.getBingoStyle()
                ?.getContentStyle("horizontal_text_list:categories_list")
                ?.getContentStyle("button:element_button")
        bingoCategoriesAdapter = BingoCategoriesAdapter(contentStyle, presenter).apply {
            categoriesList?.adapter = this
        }
        val bingoStyle = middle.getBingoStyle()
        categoriesList?.applyBackground(bingoStyle)
        gamesList?.applyBackground(bingoStyle)
        errorView?.applyBackground(bingoStyle)

        // The games adapter is built only when a tile style exists. The presenter must implement
        // both TimerParent and GameClickListener, or these casts throw.
        middle.getBingoStyle()?.getContentStyle("bingo_game_tile:game_tile")
            ?.let { tileStyle ->
                bingoGamesAdapter = BingoGamesAdapter(tileStyle,
                    presenter as TimerParent, (presenter as BingoLobbyContract.GameClickListener),
                    middle.userService.balanceManager, middle.gamesRepository, middle.repository.configs.layoutInfo.placeholderImage)
            }
        // If no tile style was found, the games list gets a null adapter and shows nothing.
        gamesList?.adapter = bingoGamesAdapter
        val appBarLayout = findViewById<AppBarLayout>(R.id.main_appbar)
        val footerLayout = findViewById<FooterCoordinatorLayout>(R.id.footer_coordinator_layout)
        // The footer layout tracks the categories list. The footer decoration is added only when
        // the app bar is present.
        findViewById<View>(R.id.categories_list)?.let {
            footerLayout?.setDependantChildView(it)
            if (appBarLayout != null) {
                categoriesList?.addItemDecoration(
                    FooterItemDecoration(appBarLayout, true)
                )
            }
        }
        loadingView?.applyBasicStyle(
            bingoStyle?.getContentStyle(
                "view:loading"
            )
        )
        loadingView?.progressView?.isIndeterminate = true
    }

    /**
     * The elvis to Unit keeps the override's return type when gamesList is null.
     */
    override fun scrollContentUp() = gamesList?.smoothScrollToPosition(0) ?: Unit

    /**
     * Both branches hide the navigator's loader and the local loading view. Only the true branch
     * also swaps the message to no_games and empties both adapters through showError.
     */
    fun setErrorVisibilityState(showError: Boolean) {
        gamesList?.visibility = if (showError) View.GONE else View.VISIBLE
        errorView?.visibility = if (showError) View.VISIBLE else View.GONE
        navigator.forceHideLoadingView()
        loadingView?.visibility = View.GONE
        if (showError) {
            showError(R.string.no_games)
        }
    }

    override val action: ActionType = ActionType.OpenBingoLobby

    /**
     * Key of this screen's configuration, in the same type:name form used for the style lookups.
     */
    override val configType: String = "screen_bingo_list:bingo_list"

    override val screenName: String = "bingo"

    class Builder : HeaderFragment.Builder<BingoLobbyFragment>() {

        override fun createFragment(): BingoLobbyFragment {
            return BingoLobbyFragment()
        }
    }

    override fun showLoading() {
        lifecycleScope.launch {
            loadingView?.visibility = View.VISIBLE
        }
    }

    /**
     * The lists are handed to bingoGamesInfoUpdate together with this fragment, inside
     * lifecycleScope.
     */
    override fun showBingoGamesInfo(
        tabs: List<BingoTabModel>,
        listOfGames: List<BingoGameDomain>,
        scrollGames: Boolean?,
        categoriesScrollIndex: Int?
    ) {
        lifecycleScope.launch {
            bingoGamesInfoUpdate(listOfGames, this@BingoLobbyFragment, tabs, scrollGames, categoriesScrollIndex)
        }
    }

    /**
     * Sets the error text, with no_data as the default, and clears both lists, so stale tiles
     * never show beside an error.
     */
    fun showError(@StringRes textId: Int = R.string.no_data) {
        errorMessage?.text = getString(textId)
        bingoCategoriesAdapter?.updateList(emptyList())
        bingoGamesAdapter?.updateList(emptyList())
    }
}
