package com.bralevo.unified.menu

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.bralevo.middle.model.config.lobby.style.Style
import com.bralevo.unified.R
import com.bralevo.unified.commons.menu.INotificationPanel
import com.bralevo.unified.utils.extentions.applyBasicStyle
import com.bralevo.unified.utils.extentions.applyStyle
import com.bralevo.unified.utils.extentions.setBgImage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch

/**
 * A notification over a game (free spins, golden chips, a notice): an optional image and a label
 * on a background image. It steps aside while a toaster message is on screen.
 */
class NotificationPanelView(context: Context) : FrameLayout(context), INotificationPanel {

    private val content: View = LayoutInflater.from(context).inflate(R.layout.view_notification_panel, this, false)
    private val imageView: ImageView = content.findViewById(R.id.notification_image)
    var textView: TextView? = content.findViewById(R.id.notification_text)
        private set

    init {
        addView(content)
    }

    private var shownMessages: Flow<Boolean>? = null
    private var collectJob: Job? = null

    /** While [messageShown] says a message is on screen, the panel is hidden. */
    fun collect(messageShown: Flow<Boolean>) {
        shownMessages = messageShown
        if (isAttachedToWindow) startCollecting()
    }

    fun applyStyle(style: Style?, imageKey: String?, labelKey: String, backgroundImageUrl: String?) {
        applyBasicStyle(style)
        backgroundImageUrl?.let { content.setBgImage(it) }
        val imageStyle = imageKey?.let { style?.getContentStyle(it) }
        if (imageStyle == null) imageView.visibility = View.GONE else imageView.applyStyle(imageStyle)
        textView?.applyStyle(style?.getContentStyle(labelKey))
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        startCollecting()
    }

    override fun onDetachedFromWindow() {
        collectJob?.cancel()
        super.onDetachedFromWindow()
    }

    private fun startCollecting() {
        val flow = shownMessages ?: return
        collectJob?.cancel()
        collectJob = CoroutineScope(Dispatchers.Main).launch {
            flow.collect { shown -> content.visibility = if (shown) View.INVISIBLE else View.VISIBLE }
        }
    }

    companion object {
        fun newInstance(context: Context, container: ViewGroup) = NotificationPanelView(context).apply {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }
}
