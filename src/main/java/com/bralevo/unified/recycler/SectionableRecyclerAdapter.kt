package com.bralevo.unified.recycler

import android.os.Parcelable
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import kotlin.reflect.KClass

/**
 * A list made of [Section]s one after another; each section creates and binds its own rows.
 * The saved state that callers hand in is not kept yet: no section saves any.
 */
class SectionableRecyclerAdapter(
    private val invisibleItemLayouter: InvisibleItemLayouter?,
    @Suppress("UNUSED_PARAMETER") savedState: Parcelable?
) : RecyclerView.Adapter<BaseViewHolder>() {

    private val sections = mutableListOf<Section<*>>()
    private val stickySections = mutableSetOf<Section<*>>()

    fun addSection(section: Section<*>, isSticky: Boolean = false) {
        val position = itemCount
        section.adapter = this
        sections.add(section)
        if (isSticky) stickySections.add(section)
        notifyItemRangeInserted(position, section.itemCount)
    }

    fun clearSections() {
        sections.forEach { it.adapter = null }
        sections.clear()
        stickySections.clear()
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
     * The view type is the section's index, so each section creates its own rows.
     */
    override fun getItemViewType(position: Int): Int = sections.indexOf(sectionAt(position).first)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder =
        sections[viewType].createViewHolder(parent)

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
