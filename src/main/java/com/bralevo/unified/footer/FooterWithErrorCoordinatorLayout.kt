package com.bralevo.unified.footer

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.RecyclerView
import com.bralevo.unified.inappsearch.ErrorSection

/**
 * A [FooterCoordinatorLayout] for lists that may show an error row: while the error row shows, the footer is always
 * moved under the list's content.
 */
class FooterWithErrorCoordinatorLayout : FooterCoordinatorLayout {

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context) : super(context)

    override fun applyChanges(recycler: RecyclerView): Boolean =
        recycler.findViewWithTag<android.view.View>(ErrorSection.ERROR_TAG) != null || super.applyChanges(recycler)
}
