package com.bralevo.unified.bingo

import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bralevo.middle.bingolobby.BingoGameDomain
import com.bralevo.middle.data.games.GamesRepository
import com.bralevo.middle.model.config.lobby.style.Style
import com.bralevo.middle.userservice.BalanceManager
import com.bralevo.unified.commons.AndroidUtils
import com.bralevo.unified.utils.extentions.applyBasicStyle

/**
 * The bingo rooms of the selected tab: a tile each with its name, jackpot, ticket price, players
 * and the seconds until its game starts, counted down every second while the list is shown.
 */
class BingoGamesAdapter(
    private val tileStyle: Style,
    private val timerParent: TimerParent,
    private val gameClickListener: BingoLobbyContract.GameClickListener,
    private val balanceManager: BalanceManager,
    private val gamesRepository: GamesRepository,
    private val placeholderImage: String?
) : RecyclerView.Adapter<BingoGamesAdapter.ViewHolder>() {

    private var games: List<BingoGameDomain> = emptyList()
    private var list: RecyclerView? = null

    private val tick = object : Runnable {
        override fun run() {
            notifyItemRangeChanged(0, itemCount, TICK)
            list?.postDelayed(this, 1000)
        }
    }

    class ViewHolder(val tile: LinearLayout) : RecyclerView.ViewHolder(tile) {
        val icon = ImageView(tile.context)
        val name = TextView(tile.context)
        val details = TextView(tile.context)
        val startsIn = TextView(tile.context)

        init {
            tile.orientation = LinearLayout.VERTICAL
            listOf(icon, name, details, startsIn).forEach { tile.addView(it) }
        }
    }

    fun updateList(games: List<BingoGameDomain>) {
        this.games = games
        notifyDataSetChanged()
    }

    override fun getItemCount() = games.size

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        list = recyclerView
        recyclerView.postDelayed(tick, 1000)
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        recyclerView.removeCallbacks(tick)
        list = null
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LinearLayout(parent.context).apply { applyBasicStyle(tileStyle) })

    override fun onBindViewHolder(holder: ViewHolder, position: Int, payloads: MutableList<Any>) {
        if (TICK in payloads) bindStartsIn(holder, games[position]) else onBindViewHolder(holder, position)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val game = games[position]
        AndroidUtils.setPlaceholder(holder.icon, placeholderImage)
        holder.name.text = gamesRepository.getGame(game.gameId)?.title?.takeIf { it.isNotEmpty() } ?: game.name
        holder.details.text = listOfNotNull(
            game.jackpot?.let(::formatAmount),
            game.ticketPrice?.let(::formatAmount),
            game.players.toString()
        ).joinToString(" · ")
        bindStartsIn(holder, game)
        holder.tile.setOnClickListener { gameClickListener.onGameClicked(game, holder.tile) }
    }

    private fun bindStartsIn(holder: ViewHolder, game: BingoGameDomain) {
        val seconds = game.secondsLeft(timerParent.startedTime)
        holder.startsIn.text = "%d:%02d".format(seconds / 60, seconds % 60)
    }

    /** An amount as the server writes it ("0.25"), in the player's currency; unreadable ones as they are. */
    private fun formatAmount(amount: String): String =
        amount.toBigDecimalOrNull()?.let { balanceManager.formatMoney(it.movePointRight(2).toLong()) } ?: amount

    companion object {
        private const val TICK = "tick"
    }
}
