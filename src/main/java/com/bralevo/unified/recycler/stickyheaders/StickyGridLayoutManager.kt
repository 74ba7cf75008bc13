package com.bralevo.unified.recycler.stickyheaders

import android.content.Context
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bralevo.unified.recycler.SectionableRecyclerAdapter

/**
 * A grid whose sticky sections (as [adapter] marks them) take the top: the holder of the last sticky section at or
 * above the first row shown is the current one, told when it sticks and comes off, raised when headers are elevated.
 */
open class StickyGridLayoutManager(
    context: Context?,
    spanCount: Int,
    private val adapter: SectionableRecyclerAdapter
) : GridLayoutManager(context, spanCount) {

    var mSpanSizeLookup: SpanSizeLookup
        get() = spanSizeLookup
        set(value) {
            spanSizeLookup = value
        }

    var currentStickyViewHolder: RecyclerView.ViewHolder? = null
        private set

    private var elevateHeaders = false
    private var recyclerView: RecyclerView? = null

    fun elevateHeaders(elevate: Boolean) {
        elevateHeaders = elevate
    }

    override fun onAttachedToWindow(view: RecyclerView) {
        super.onAttachedToWindow(view)
        recyclerView = view
    }

    override fun onDetachedFromWindow(view: RecyclerView, recycler: RecyclerView.Recycler) {
        super.onDetachedFromWindow(view, recycler)
        recyclerView = null
    }

    override fun onLayoutCompleted(state: RecyclerView.State?) {
        super.onLayoutCompleted(state)
        updateStickyHeader()
    }

    override fun scrollVerticallyBy(dy: Int, recycler: RecyclerView.Recycler, state: RecyclerView.State): Int {
        val scrolled = super.scrollVerticallyBy(dy, recycler, state)
        updateStickyHeader()
        return scrolled
    }

    private fun updateStickyHeader() {
        val first = findFirstVisibleItemPosition()
        val position = if (first == RecyclerView.NO_POSITION) -1 else adapter.getStickyPositionAtOrBefore(first)
        val holder = if (position < 0) null else recyclerView?.findViewHolderForAdapterPosition(position)
        if (holder === currentStickyViewHolder) return
        currentStickyViewHolder?.let {
            (it as? StickyViewHolder)?.prepareToComeOff()
            ViewCompat.setElevation(it.itemView, 0f)
        }
        holder?.let {
            (it as? StickyViewHolder)?.prepareToStick()
            if (elevateHeaders) ViewCompat.setElevation(it.itemView, it.itemView.resources.displayMetrics.density * HEADER_ELEVATION_DP)
        }
        currentStickyViewHolder = holder
    }

    companion object {
        private const val HEADER_ELEVATION_DP = 4f
    }
}
