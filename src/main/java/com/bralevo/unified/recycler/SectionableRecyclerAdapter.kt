package com.bralevo.unified.recycler

import android.content.Context
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import java.util.IdentityHashMap
import kotlin.reflect.KClass

/**
 * A list made of [Section]s one after another; each section creates and binds its own rows.
 * The saved state that callers hand in is not kept yet: no section saves any.
 * As a list's child attach listener, it collapses a row attached again while hidden.
 */
class SectionableRecyclerAdapter(
    private val invisibleItemLayouter: InvisibleItemLayouter?,
    @Suppress("UNUSED_PARAMETER") savedState: Parcelable?
) : RecyclerView.Adapter<BaseViewHolder>(), RecyclerView.OnChildAttachStateChangeListener {

    private val sections = mutableListOf<Section<*>>()
    private val stickySections = mutableSetOf<Section<*>>()
    private val viewTypes = IdentityHashMap<Section<*>, Int>()
    private var nextViewType = 0

    fun addSection(section: Section<*>, isSticky: Boolean = false) {
        val position = itemCount
        section.adapter = this
        sections.add(section)
        if (isSticky) stickySections.add(section)
        notifyItemRangeInserted(position, section.itemCount)
    }

    /** Puts [section] at [index] among the sections (at the end when [index] is past them). */
    fun addSection(index: Int, section: Section<*>, isSticky: Boolean = false) {
        val at = index.coerceIn(0, sections.size)
        section.adapter = this
        sections.add(at, section)
        if (isSticky) stickySections.add(section)
        notifyItemRangeInserted(sections.take(at).sumOf { it.itemCount }, section.itemCount)
    }

    /** Ends the current row of a grid: the next section starts on a row of its own. */
    fun addNewLine(context: Context?) {
        addSection(NewLineSection(context))
    }

    fun removeSections(predicate: (Section<*>) -> Boolean) {
        val removed = sections.filter(predicate)
        if (removed.isEmpty()) return
        removed.forEach { it.adapter = null; viewTypes.remove(it) }
        sections.removeAll(removed)
        stickySections.removeAll(removed.toSet())
        notifyDataSetChanged()
    }

    val allSections: List<Section<*>> get() = sections

    fun indexOfSection(section: Section<*>) = sections.indexOf(section)

    /** The section the row at [position] belongs to. */
    fun getViewType(position: Int): Section<*> = sectionAt(position).first

    fun getSpanSize(position: Int, spanCount: Int): Int {
        val (section, positionInSection) = sectionAt(position)
        return section.getSpanSize(positionInSection, spanCount)
    }

    /** The position of the first row of the last sticky section that starts at or before [position], or -1. */
    fun getStickyPositionAtOrBefore(position: Int): Int =
        stickySections.map { getSectionPosition(it) }.filter { it in 0..position }.maxOrNull() ?: -1

    /** The holder, laid out in [recyclerView], of the first sticky section that has one. */
    fun getViewHolderForFirstAvailableStickyView(recyclerView: RecyclerView): RecyclerView.ViewHolder? =
        sections.filter { it in stickySections }.firstNotNullOfOrNull {
            recyclerView.findViewHolderForAdapterPosition(getSectionPosition(it))
        }

    fun saveInstanceState(): Parcelable = Bundle()

    override fun onChildViewAttachedToWindow(view: View) {
        invisibleItemLayouter?.layout(view)
    }

    override fun onChildViewDetachedFromWindow(view: View) {
    }

    fun clearSections() {
        sections.forEach { it.adapter = null }
        sections.clear()
        stickySections.clear()
        viewTypes.clear()
        notifyDataSetChanged()
    }

    fun <T : Any> findSection(sectionClass: KClass<T>): T? =
        sections.firstOrNull { sectionClass.isInstance(it) }?.let { sectionClass.java.cast(it) }

    /**
     * Adapter position of the section's first row, or -1 when the section is not in this list.
     */
    fun getSectionPosition(section: Section<*>): Int {
        var position = 0
        for (each in sections) {
            if (each === section) return position
            position += each.itemCount
        }
        return -1
    }

    fun isSticky(section: Section<*>) = section in stickySections

    override fun getItemCount(): Int = sections.sumOf { it.itemCount }

    /**
     * The view type is a number given to each section once, so each section creates its own rows.
     */
    override fun getItemViewType(position: Int): Int =
        sectionAt(position).first.let { section -> viewTypes.getOrPut(section) { nextViewType++ } }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder =
        viewTypes.entries.first { it.value == viewType }.key.createViewHolder(parent)

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val (section, positionInSection) = sectionAt(position)
        @Suppress("UNCHECKED_CAST")
        (section as Section<BaseViewHolder>).bindViewHolder(holder, positionInSection)
        invisibleItemLayouter?.layout(holder.itemView)
    }

    override fun onViewDetachedFromWindow(holder: BaseViewHolder) {
        holder.onViewDetachedFromWindow()
    }

    private fun sectionAt(position: Int): Pair<Section<*>, Int> {
        var first = 0
        for (section in sections) {
            if (position < first + section.itemCount) return section to position - first
            first += section.itemCount
        }
        throw IndexOutOfBoundsException("No row at $position of $itemCount")
    }
}
