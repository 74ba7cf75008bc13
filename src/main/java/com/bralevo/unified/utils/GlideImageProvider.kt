package com.bralevo.unified.utils

import android.content.Context
import android.graphics.drawable.Drawable
import android.net.Uri
import android.widget.ImageView
import com.bralevo.unified.utils.extentions.isValidContextForGlide
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterInside
import com.bumptech.glide.load.resource.bitmap.FitCenter
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bralevo.unified.utils.corouatines.ioScopeNonCancelable
import kotlinx.coroutines.launch

/**
 * Loads the lobby's images into image views through Glide, and frees what a recycled view held.
 */
class GlideImageProvider {

    /** Cancels the view's pending load and frees the image it shows. */
    fun recycleImage(view: ImageView) {
        if (view.context.isValidContextForGlide()) Glide.with(view).clear(view)
    }

    /** Drops the memory cache now and the disk cache off the main thread. */
    fun clearCache(context: Context) {
        Glide.get(context).clearMemory()
        ioScopeNonCancelable.launch { Glide.get(context).clearDiskCache() }
    }

    /** A view that frees its images when a list recycles it. */
    interface RecyclableView {
        fun recycle()
    }

    /**
     * One image load: the path into the view, with rounded corners of [radius] pixels (none when
     * 0), centred inside the view unless [fitCenter], untransformed with [doNotTransform], the
     * [placeholder] drawable resource while it loads.
     */
    class ImageLoaderBuilder private constructor(private val view: ImageView) {
        private var uri: Uri? = null
        private var listener: RequestListener<Drawable>? = null
        var radius = 0
        var placeholder = 0
        var doNotTransform = false
        var fitCenter = false

        fun path(uri: Uri): ImageLoaderBuilder = apply { this.uri = uri }

        fun path(path: String): ImageLoaderBuilder = path(Uri.parse(path))

        fun listener(listener: RequestListener<Drawable>): ImageLoaderBuilder = apply { this.listener = listener }

        fun build() {
            if (!view.context.isValidContextForGlide()) return
            var options = RequestOptions()
            if (placeholder != 0) options = options.placeholder(placeholder)
            if (!doNotTransform) {
                options = when {
                    radius > 0 -> options.transform(if (fitCenter) FitCenter() else CenterInside(), RoundedCorners(radius))
                    fitCenter -> options.transform(FitCenter())
                    else -> options.transform(CenterInside())
                }
            }
            Glide.with(view).load(uri).apply(options).listener(listener).into(view)
        }

        companion object {
            fun forView(view: ImageView) = ImageLoaderBuilder(view)
        }
    }
}
