package com.bralevo.unified.bingo

import android.view.ViewGroup
import android.widget.Button
import androidx.recyclerview.widget.RecyclerView
import com.bralevo.middle.bingolobby.BingoTabModel
import com.bralevo.middle.model.config.lobby.style.Style
import com.bralevo.unified.commons.localization.I18N
import com.bralevo.unified.utils.extentions.applyBasicStyle

/** The bingo lobby's tabs: a button a game type, the selected one marked; a tap selects it. */
class BingoCategoriesAdapter(
    private val buttonStyle: Style?,
    private val presenter: BingoLobbyContract.Presenter?
) : RecyclerView.Adapter<BingoCategoriesAdapter.ViewHolder>() {

    private var tabs: List<BingoTabModel> = emptyList()

    class ViewHolder(val button: Button) : RecyclerView.ViewHolder(button)

    fun updateList(tabs: List<BingoTabModel>) {
        this.tabs = tabs
        notifyDataSetChanged()
    }

    override fun getItemCount() = tabs.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(Button(parent.context).apply { applyBasicStyle(buttonStyle) })

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val tab = tabs[position]
        holder.button.text = I18N.get("LOBBY_BINGO_TAB_${tab.type}")
        holder.button.isSelected = tab.isSelected
        holder.button.setOnClickListener { presenter?.onTabClicked(tab) }
    }
}
