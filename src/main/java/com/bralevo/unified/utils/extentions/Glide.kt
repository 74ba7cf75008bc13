package com.bralevo.unified.utils.extentions

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper

/** False for the context of an activity that is finishing or destroyed, where Glide may not load. */
fun Context.isValidContextForGlide(): Boolean {
    var context: Context = this
    while (context !is Activity && context is ContextWrapper && context.baseContext != null) {
        context = context.baseContext
    }
    return context !is Activity || !(context.isFinishing || context.isDestroyed)
}
