package com.bralevo.unified.main.verification

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.coroutineScope
import com.bralevo.middle.features.userverification.UserVerificationHelper
import com.bralevo.middle.model.config.lobby.style.Style
import com.bralevo.unified.R
import com.bralevo.unified.commons.localization.I18N
import com.bralevo.unified.recycler.BaseViewHolder
import com.bralevo.unified.recycler.SingleRowSection
import com.bralevo.unified.utils.extentions.applyBasicStyle
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

/**
 * The banner that asks the player to verify the account: shown while [helper] holds real-money games closed; a tap
 * runs [onClick].
 */
class UserVerificationSection(
    context: Context?,
    private val lifecycle: Lifecycle,
    private val helper: UserVerificationHelper,
    private val style: Style,
    private val onClick: () -> Unit
) : SingleRowSection<UserVerificationSection.ViewHolder>(context) {

    override fun createViewHolder(parent: ViewGroup) = ViewHolder(inflater.inflate(R.layout.view_user_verification_section, parent, false))

    inner class ViewHolder(itemView: View) : BaseViewHolder(itemView) {
        private val text: TextView = itemView.findViewById(R.id.verification_text)
        private var job: Job? = null

        init {
            itemView.applyBasicStyle(style)
            text.text = I18N.get(style.getContentStyle(TEXT_STYLE)?.text ?: TEXT)
            itemView.setOnClickListener { onClick() }
            itemView.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
                override fun onViewAttachedToWindow(v: View) {
                    job?.cancel()
                    job = helper.showBottomUserVerificationMutableFlow
                        .onEach { itemView.visibility = if (it) View.VISIBLE else View.GONE }
                        .launchIn(lifecycle.coroutineScope)
                }

                override fun onViewDetachedFromWindow(v: View) {
                    job?.cancel()
                    job = null
                }
            })
        }

        override fun bind(position: Int) {
            itemView.visibility = if (helper.isShowRealGameRestriction) View.VISIBLE else View.GONE
        }
    }

    companion object {
        private const val TEXT_STYLE = "label:verification_text"
        private const val TEXT = "LOBBY_USER_VERIFICATION_BANNER"
    }
}
