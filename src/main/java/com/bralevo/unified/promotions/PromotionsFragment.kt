package com.bralevo.unified.promotions

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bralevo.middle.lobby.model.promotions.PromotionItem
import com.bralevo.unified.databinding.FragmentPromotionsBinding
import com.bralevo.unified.promotions.tabs.PromotionTabsContract
import com.bralevo.unified.promotions.tabs.PromotionTabsFragment
import com.bralevo.unified.ui.BaseFragment
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

/**
 * The promotions tab: the player's promotions, pinned ones first, kept fresh while it is shown. A promotion's tap
 * goes to its action; its "more info" opens its page.
 */
class PromotionsFragment : BaseFragment<Unit, PromotionTabsContract.Navigator>(), PromotionsCallback {

    override val screenName = "promotions_list"

    private val promotions = mutableListOf<PromotionItem>()

    override fun createPresenter(savedInstanceState: Bundle?) = Unit

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = FragmentPromotionsBinding.inflate(inflater, container, false)
        binding.promotionsList.layoutManager = LinearLayoutManager(inflater.context)
        binding.promotionsList.adapter = PromotionsAdapter()
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val list = FragmentPromotionsBinding.bind(view).promotionsList
        middle.promotions.getBannerPromotions(PromotionTabsFragment.TAB_ELEMENT_PROMOTIONS)
            .onEach {
                promotions.clear()
                promotions.addAll(it)
                list.adapter?.notifyDataSetChanged()
            }
            .launchIn(viewLifecycleOwner.lifecycleScope)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        middle.promotions.stopRefresher()
    }

    override fun onBannerClicked(promotionItem: PromotionItem) {
        navigator.handlePromotionClick(promotionItem)
    }

    override fun onMoreInfoClicked(url: String) {
        navigator.openUrlWithMode(url)
    }

    private inner class PromotionsAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount() = promotions.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            object : RecyclerView.ViewHolder(PromotionView.newInstance(parent.context, parent).also {
                it.setCallback(this@PromotionsFragment)
            }) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (holder.itemView as PromotionView).update(promotions[position])
        }
    }
}
