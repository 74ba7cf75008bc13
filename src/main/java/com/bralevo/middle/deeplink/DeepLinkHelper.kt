package com.bralevo.middle.deeplink

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.bralevo.middle.IMiddleLayer

/**
 * Opens a deep link by starting the activity of [getActivityEndpoint] with the deep-link action
 * and the link as data; links opened this way come from a trusted (internal) source.
 */
abstract class DeepLinkHelper(private val context: Context) : DeepLinkNavigator {

    /** The application builds it with its middle layer; the links need only the context. */
    constructor(context: Context, middleLayer: IMiddleLayer) : this(context)

    abstract fun getActivityEndpoint(): Class<*>

    override fun navigate(link: String) {
        context.startActivity(
            Intent(context, getActivityEndpoint())
                .setAction(ACTION_DEEP_LINK_OPEN)
                .setData(Uri.parse(link))
                .putExtra(EXTRA_EXTERNAL_SOURCE, false)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        )
    }

    companion object {
        const val ACTION_DEEP_LINK_OPEN = "com.bralevo.unified.DEEP_LINK_OPEN"
        const val EXTRA_EXTERNAL_SOURCE = "isExternalDeepLinkSource"
    }
}
