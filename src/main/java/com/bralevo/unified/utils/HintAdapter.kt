package com.bralevo.unified.utils

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import androidx.annotation.LayoutRes
import com.bralevo.middle.model.config.lobby.style.Style
import com.bralevo.unified.utils.extentions.applyStyle

/**
 * A spinner adapter whose last item is a hint: shown in the field until a choice is made, and
 * left out of the list while [hintEnabled]. The list's rows take [itemStyle], the field takes
 * [selectionStyle].
 */
class HintAdapter(
    context: Context,
    @LayoutRes resource: Int,
    items: Array<String>,
    private val itemStyle: Style?,
    private val selectionStyle: Style?
) : ArrayAdapter<String>(context, resource, items) {

    var hintEnabled = true

    override fun getCount(): Int = if (hintEnabled) super.getCount() - 1 else super.getCount()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View =
        super.getView(position, convertView, parent).also { (it as? TextView)?.applyStyle(selectionStyle) }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View =
        super.getDropDownView(position, convertView, parent).also { (it as? TextView)?.applyStyle(itemStyle) }
}
