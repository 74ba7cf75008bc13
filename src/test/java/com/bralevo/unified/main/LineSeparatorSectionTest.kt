package com.bralevo.unified.main

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import com.bralevo.middle.model.config.lobby.style.Style
import com.bralevo.unified.R
import com.bralevo.unified.recycler.SectionableRecyclerAdapter
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LineSeparatorSectionTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    @Test
    fun lobbyListShowsEachSectionsRowStyledByItsOwnStyle() {
        val shown = Gson().fromJson("""{"number:padding_top": 3}""", Style::class.java)
        val hiddenLine = Gson().fromJson(
            """{"content": {"separator:separator_image": {"boolean:hidden": true}}}""", Style::class.java
        )
        val adapter = SectionableRecyclerAdapter(null, null)
        val first = LineSeparatorSection(context, shown)
        val second = LineSeparatorSection(context, hiddenLine)
        adapter.addSection(first)
        adapter.addSection(second)

        assertEquals(2, adapter.itemCount)
        assertEquals(1, adapter.getSectionPosition(second))
        assertEquals(first, adapter.findSection(LineSeparatorSection::class))

        val rows = (0 until adapter.itemCount).map { position ->
            adapter.createViewHolder(FrameLayout(context), adapter.getItemViewType(position))
                .also { adapter.bindViewHolder(it, position) }.itemView
        }
        assertEquals(View.VISIBLE, rows[0].findViewById<View>(R.id.separator).visibility)
        assertEquals((3 * context.resources.displayMetrics.density).toInt(), rows[0].paddingTop)
        assertEquals(View.GONE, rows[1].findViewById<View>(R.id.separator).visibility)
        assertEquals(View.VISIBLE, rows[1].visibility)

        // a section put before them leaves each row's type with its own section, so a kept row is bound by the section that made it
        val typeOfSecond = adapter.getItemViewType(1)
        adapter.addSection(0, LineSeparatorSection(context, shown))
        assertEquals(typeOfSecond, adapter.getItemViewType(2))
    }
}
