/*
 * Shows a list of balances in a popup's RecyclerView, one row per balance with a localized name, a
 * formatted amount and an optional more icon. setData fills the rows from a list ordered by a type
 * filter, and addKRiseBalance keeps one extra balance appended after them; both rebuild the whole
 * list. Rows are themed from the optional style, and only rows whose type is "krise" respond to
 * clicks, through onKriseListener.
 */
package com.bralevo.unified.dialogs.balancepopup

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bralevo.middle.model.config.lobby.style.Style
import com.bralevo.unified.R
import com.bralevo.unified.commons.localization.I18N
import com.bralevo.unified.commons.model.Balance
import com.bralevo.unified.utils.extentions.applyBasicStyle
import com.bralevo.unified.utils.extentions.applyStyle

class BalancesAdapter : RecyclerView.Adapter<BalancesAdapter.ViewHolder>() {

    companion object {
        const val SEPARATOR_STYLE = "separator:cell_separator"
        const val LABEL_KEY_STYLE = "label:cell_text"
        const val LABEL_VALUE_STYLE = "label:cell_amount"
        const val IMAGE_MORE_STYLE = "imageview:more"
    }

    /**
     * Rows in display order; the krise balance, when set, is kept as the last element.
     */
    private val data = mutableListOf<@JvmSuppressWildcards Balance>()
    /**
     * Kept apart from the rows so setData can append it again after replacing the filtered ones.
     */
    private var kriseBalance: Balance? = null
    var style: Style? = null
    /**
     * Must be assigned before any krise row is bound, or binding throws
     * UninitializedPropertyAccessException.
     */
    lateinit var onKriseListener: View.OnClickListener

    fun addKRiseBalance(balance: Balance) {
        // Removes the first entry equal to the earlier krise balance, so repeated calls leave a
        // single one at the end.
        kriseBalance?.let { data.remove(it) }
        kriseBalance = balance
        data.add(balance)

        notifyDataSetChanged()
    }

    override fun getItemCount() = data.size

    /**
     * Example: filter [cash, bonus] with newData [bonus, cash, cash] gives rows [first cash,
     * bonus]; listed types missing from newData are skipped, and a type repeated in the filter
     * yields a repeated row.
     */
    fun setData(newData: List<Balance>, filter: List<String>) {
        data.clear()

        // Ordered by the filter, taking the first balance of each listed type
        val filteredData = filter.mapNotNull { balanceType ->
            newData.find {
                    it.balanceType == balanceType
                }
        }

        data.addAll(filteredData)
        // Re-appended on every refresh so it stays after the filtered rows.
        kriseBalance?.let { data.add(it) }

        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val balance = data[position]

        holder.balanceName.setText(I18N.get(balance.name));
        holder.balanceValue.text = balance.formattedValue
        holder.moreImage.visibility = if (balance.showMore) View.VISIBLE else View.GONE

        if (style != null) {
            holder.separator.applyBasicStyle(style?.getContentStyle(SEPARATOR_STYLE))
            holder.balanceName.applyStyle(style?.getContentStyle(LABEL_KEY_STYLE))
            holder.balanceValue.applyStyle(style?.getContentStyle(LABEL_VALUE_STYLE))

            holder. moreImage?.applyStyle(style?.getContentStyle(IMAGE_MORE_STYLE))
        }

        // Hides the divider under the final row only; since both updates notify a full data
        // change, every row is rebound and a former last row gets its divider back.
        holder.separator.visibility = if (position == data.size - 1) View.GONE else View.VISIBLE

        // Holders are recycled, so the listener is cleared for other types; otherwise a row could
        // keep a listener from an earlier krise row.
        if(balance.balanceType == "krise") {
            holder.itemView.setOnClickListener(onKriseListener)
        } else holder.itemView.setOnClickListener(null)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(
                R.layout.view_balance_popup_item, parent, false
        )
        return ViewHolder(itemView)
    }

    class ViewHolder(itemView: View) :
            RecyclerView.ViewHolder(itemView) {
        internal val separator: View = itemView.findViewById(R.id.separator)
        internal val balanceName: TextView = itemView.findViewById(R.id.balance_name)
        internal val balanceValue: TextView = itemView.findViewById(R.id.balance_value)
        internal val moreImage: ImageView = itemView.findViewById(R.id.more)
    }
}
